/*
 * Shows one shop's comments under a score summary, with paging by pull-to-refresh and load-more,
 * filtering by score band, likes, image viewing and voice clips. onCreate loads the user's
 * nickname, and BindData then reads the shop from the intent, wires the list and the adapter
 * callbacks, and starts a full load. getDataFromServer sends each request, and its callback merges
 * the rows into the adapter and binds the summary to either the header or the empty view.
 * mQueryType is shared by the score taps, which set it, and by every request, which sends it. Play
 * and StopPlay share one MediaPlayer, and Play depends on mPlayUrl and mShopCommentEntity being
 * set first.
 */
package com.alratix.aiyov;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alratix.aiyov.adapter.ShopCommentAdapter;
import com.alratix.aiyov.bean.ShopCommentEntity;
import com.alratix.aiyov.bean.ShopCommentSummaryEntity;
import com.alratix.aiyov.control.MyUltimateRecyclerView;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.ShareHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商家评论页
 */
public class ShopCommentActivity extends BaseActivity {

    private ImageView imgWrite;
    private RelativeLayout rlError;
    private RelativeLayout rlLoading;
    private MyUltimateRecyclerView mUltimateRecyclerView;
    private View mHeadView;
    private View mEmptyView;
    private LinearLayoutManager mLinearLayoutManager;
    private ShopCommentAdapter mAdapter;
    private RequestHelper mRequestHelper;
    private String mShopID;// 商家ID
    private String mShopName;
    private String mShopType;// 商家类型
    /**
     * Score filter sent with every request: 0 is all comments, and 1, 2 and 3 are the bands set by
     * taps on the 5.0, 4.0 and 3.0 labels. It also picks which band background is highlighted.
     */
    private int mQueryType;// 查询评论类型
    /**
     * Appended to a comment's like list when the user likes it, so the row updates before the
     * server answers.
     */
    private String mNickname;// 个人昵称

    private Gson mGson = new Gson();
    private DBHelper mDBHelper;

    /**
     * Highlight backgrounds in the header; getDataFromServer makes at most one of them visible,
     * matching mQueryType.
     */
    private LinearLayout bgScore5;
    private LinearLayout bgScore4;
    private LinearLayout bgScore3;

    /**
     * Row whose clip is current; the player listeners read this field when they fire and update
     * that row's play flag.
     */
    private ShopCommentEntity mShopCommentEntity;

    /**
     * Voice prefix plus the first '|'-separated part of the comment's good or bad clip field.
     */
    private String mPlayUrl;
    /**
     * The only player; null when no clip is loaded.
     */
    private MediaPlayer media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_comment);

        // The user is looked up by the stored token, and only the nickname is kept for local like
        // updates.
        mDBHelper = DBHelper.getInstance(mContext);
        String strToken = doGetPreferences("Token");
        User user = mDBHelper.getUser(strToken);
        mNickname = user.getNickname();

        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        imgWrite = (ImageView) findViewById(R.id.img_write);

        // Starts unfiltered, so the first load and the header show all comments.
        mQueryType = 0;
        BindData();
    }

    /**
     * The player is released, whether it is playing or still preparing.
     */
    private void StopPlay() {
        if (media != null) {
            media.release();
            media = null;
        }
    }

    /**
     * Plays mPlayUrl for mShopCommentEntity, so callers set both first. Any earlier player is
     * released, and a new player is created each time.
     */
    private void Play() {
        StopPlay();
        media = new MediaPlayer();
        try {
            media.setDataSource(mPlayUrl);
            media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i("lw", "setOnPreparedListener");
                    mp.start();
                    // Adds 1 to the flag set by the click handler: a good clip goes from 20 to 21
                    // and a bad clip from 10 to 11, separating loading from playing.
                    mAdapter.setPlayFlag(mShopCommentEntity, mShopCommentEntity.getPlayFlag()+1);
                }
            });
            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip finishes, or fails to load (no error listener is set), the row
                    // returns to its idle state.
                    mAdapter.setPlayFlag(mShopCommentEntity, 0);
                }
            });
            // Prepared in the background, so the screen is not blocked while the clip loads.
            media.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void BindData() {
        // Shop extras as put by callers such as ShopSearchFragment.goShopComment.
        Intent intent = getIntent();
        mShopID = intent.getStringExtra("ShopID");
        mShopName = intent.getStringExtra("ShopName");
        mShopType = intent.getStringExtra("ShopType");

        doSetText(R.id.tv_title, mShopName);

        mRequestHelper = new RequestHelper(mContext);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mUltimateRecyclerView = (MyUltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        mUltimateRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new ShopCommentAdapter(mContext, doGetDisplayImageOptions(), doGetDisplayMetrics());
        mUltimateRecyclerView.setAdapter(mAdapter);

        // The empty layout is shown when the list has no rows; the header carries the summary and
        // score bands when it has rows.
        mUltimateRecyclerView.setEmptyView(R.layout.part_empty_for_shop_comment);
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.part_head_shop_comment, null);
        mUltimateRecyclerView.setNormalHeader(mHeadView);
        bgScore5 = (LinearLayout) mHeadView.findViewById(R.id.bg_score_5);
        bgScore4 = (LinearLayout) mHeadView.findViewById(R.id.bg_score_4);
        bgScore3 = (LinearLayout) mHeadView.findViewById(R.id.bg_score_3);

        // Footer shown while a load-more page is requested.
        mAdapter.setCustomLoadMoreView(LayoutInflater.from(mContext).inflate(R.layout.part_bottom_progressbar, null));

        mAdapter.setOnAdapterClickListener(new ShopCommentAdapter.onAdapterClickListener() {
            @Override
            public void onLikeClick(final ShopCommentEntity entity) {
                // A comment can be liked only once; when the flag is already "1" the tap does
                // nothing. Likes are a comma-separated nickname list, so "a,b" becomes "a,b,c" for
                // nickname c, and an empty list becomes just "c".
                if (!entity.getLikeFlag().equals("1")) {
                    entity.setLikeFlag("1");
                    String strLike = entity.getLike();
                    if (TextUtils.isEmpty(strLike))
                        entity.setLike(mNickname);
                    else
                        entity.setLike(entity.getLike() + "," + mNickname);

                    mAdapter.notifyDataSetChanged();
                    mRequestHelper.doLike(mShopID, entity.getCommentId(), new onRequestHelperListener() {
                        @Override
                        public void onVoidCallback(int intCode, String strMsg) {
                            // Code 2 is success, as in getDataFromServer; any other code shows the
                            // server's message.
                            if (2 != intCode) {
                                doShowToast(strMsg);
                            }
                        }

                        @Override
                        public void onCallback(int intCode, String strMsg, Object obj) {

                        }

                        @Override
                        public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

                        }
                    });
                }
            }

            @Override
            public void onGoodPlayClick(ShopCommentEntity entity) {
                mShopCommentEntity = entity;
                String strCommentGood = mShopCommentEntity.getCommentGood();
                // The clip field holds '|'-separated parts, and only the first, the file name, is
                // used.
                String[] arrayGood = strCommentGood.split("\\|");
                mPlayUrl = getString(R.string.oss_voice_prefix) + arrayGood[0];
                // Flags 20 and 21 mean this row's good clip is loading or playing, so a second tap
                // stops it; any other flag starts the good clip, releasing any clip already
                // playing.
                if ((entity.getPlayFlag()==20)||(entity.getPlayFlag()==21)) {
                    StopPlay();
                    mAdapter.setPlayFlag(entity, 0);
                }
                else {
                    Play();
                    mAdapter.setPlayFlag(entity, 20);
                }
            }

            @Override
            public void onBadPlayClick(ShopCommentEntity entity) {
                mShopCommentEntity = entity;
                String strCommentBad = mShopCommentEntity.getCommentBad();
                String[] arrayBad = strCommentBad.split("\\|");
                mPlayUrl = getString(R.string.oss_voice_prefix) + arrayBad[0];
                // Same toggle as the good clip, using flags 10 and 11 for the bad clip.
                if ((entity.getPlayFlag()==10)||(entity.getPlayFlag()==11)) {
                    StopPlay();
                    mAdapter.setPlayFlag(entity, 0);
                }
                else {
                    Play();
                    mAdapter.setPlayFlag(entity, 10);
                }
            }

            @Override
            public void onImgClick(ShopCommentEntity entity, String img) {
                ArrayList<String> imgList = new ArrayList<>();
                // The comment's images are comma-separated file names; each becomes a full URL so
                // the viewer can page through all of them.
                String[] imgs = entity.getImg().split(",");
                for (String imgItem : imgs){
                    imgList.add(mContext.getResources().getString(R.string.oss_img_prefix)+imgItem);
                }

                String imgPress = mContext.getResources().getString(R.string.oss_img_prefix)+img;
                // Start position for the viewer; indexOf gives -1 if the tapped image is not in
                // the list.
                int index = imgList.indexOf(imgPress);
                Intent intentPhoto = new Intent(mContext, ViewPagerActivity.class);
                intentPhoto.putExtra("position", index);
                intentPhoto.putStringArrayListExtra("imgList", imgList);
                startActivity(intentPhoto);
                ShopCommentActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Load more asks for the page after the adapter's last id with get type "1".
                getDataFromServer(mAdapter.getLastID(), "1", "1");
            }
        });

        mUltimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for items newer than the adapter's first id with get type "0".
                getDataFromServer(mAdapter.getFirstID(), "0", "0");
            }
        });

        // Type "2" with no id is a full reload, which also brings the summary.
        getDataFromServer("", "2", "");

        // The empty view is bound at once with a zero summary, so it has text and working taps
        // before any server summary arrives.
        mEmptyView = mUltimateRecyclerView.doGetEmptyView();
        BindEmpty(mEmptyView);
    }

    /**
     * 描述：评分View绑定
     */
    private void BindScoreView(View view, final ShopCommentSummaryEntity summary) {

        // Header and empty layouts both hold these ids, so one method binds either view.
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        ImageView imgPhone = (ImageView) view.findViewById(R.id.img_phone);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        TextView tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
        TextView tvScore5 = (TextView) view.findViewById(R.id.tv_score_5);
        TextView tvScore4 = (TextView) view.findViewById(R.id.tv_score_4);
        TextView tvScore3 = (TextView) view.findViewById(R.id.tv_score_3);

        imgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is made only when CALL_PHONE is already granted; otherwise the tap does
                // nothing.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + summary.getShopPhone()));
                    startActivity(intent);
                }

            }
        });

        tvAddress.setText(summary.getShopAddress());
        tvCommentNum.setText(getString(R.string.format_comment_num, summary.getCommentCount()));
        tvScore.setText(getString(R.string.format_score, summary.getCommentScore()));

        tvScore3.setText(Html.fromHtml(getString(R.string.format_score_link2, "3.0", summary.getCount3())));
        tvScore4.setText(Html.fromHtml(getString(R.string.format_score_link, "4.0", summary.getCount4())));
        tvScore5.setText(Html.fromHtml(getString(R.string.format_score_link, "5.0", summary.getCount5())));

        // Each band tap sets the filter and reloads from the start; the listeners are set again on
        // every bind.
        tvScore5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType = 1;
                getDataFromServer("", "2", "");
            }
        });
        tvScore4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType = 2;
                getDataFromServer("", "2", "");
            }
        });
        tvScore3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType = 3;
                getDataFromServer("", "2", "");
            }
        });
        // A tap on the comment count clears the filter back to all comments.
        tvCommentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType = 0;
                getDataFromServer("", "2", "");
            }
        });
    }

    /**
     * 描述：空页面绑定数据
     */
    private void BindEmpty(View emptyView) {
        // All five summary fields are zero until a server summary is bound here.
        ShopCommentSummaryEntity summary = new ShopCommentSummaryEntity("0", "0", "0", "0", "0");
        BindScoreView(emptyView, summary);

        TextView tvFirstComment = (TextView) emptyView.findViewById(R.id.tv_first_comment);
        TextView tvInviteComment = (TextView) emptyView.findViewById(R.id.tv_invite_comment);

        tvFirstComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("ShopID", mShopID);
                intent.putExtra("ShopType", mShopType);
                intent.putExtra("ShopName", mShopName);
                // Request code 0; an OK result makes onActivityResult close this screen.
                startActivityForResult(intent, 0);
            }
        });

        tvInviteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InviteContactsActivity.class);
                intent.putExtra("shopID", mShopID);
                startActivity(intent);
            }
        });
    }

    /**
     * 描述：从服务器获取数据，这里封装了数据与View的交互
     */
    private void getDataFromServer(final String strNowID, final String strGetType, final String strOther) {
        // Only a full reload shows the loading overlay; refresh and load more have their own
        // spinner and footer.
        if (strGetType.equals("2")) {
            doHide(rlError);
            doShow(rlLoading);
        } else {
            doHide(rlError, rlLoading);
        }

        switch (mQueryType) {
            case 1:
                bgScore5.setVisibility(View.VISIBLE);
                bgScore4.setVisibility(View.INVISIBLE);
                bgScore3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                bgScore5.setVisibility(View.INVISIBLE);
                bgScore4.setVisibility(View.VISIBLE);
                bgScore3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                bgScore5.setVisibility(View.INVISIBLE);
                bgScore4.setVisibility(View.INVISIBLE);
                bgScore3.setVisibility(View.VISIBLE);
                break;
            default:
                bgScore5.setVisibility(View.INVISIBLE);
                bgScore4.setVisibility(View.INVISIBLE);
                bgScore3.setVisibility(View.INVISIBLE);
                break;
        }


        // Pages hold 10 items; the filter and shop id go with the paging type, anchor id and extra
        // field.
        mRequestHelper.getShopCommentList("10",
                strGetType,
                strNowID,
                strOther,
                String.valueOf(mQueryType),
                mShopID,
                new onRequestHelperListener<ShopCommentEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, ShopCommentEntity obj) {

            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<ShopCommentEntity> list, String strGetType, String strOther) {
                // Paging type as returned in the callback; an empty value is treated as 0, a
                // refresh.
                int intType;
                if (TextUtils.isEmpty(strGetType))
                    intType = 0;
                else
                    intType = Integer.valueOf(strGetType);

                // Only a full reload carries the summary JSON in strOther. With rows it fills the
                // header and shows the write button, and with none it fills the empty view and
                // hides the button.
                if (intType == 2) {
                    if (!TextUtils.isEmpty(strOther)) {
                        ShopCommentSummaryEntity summary = mGson.fromJson(strOther,
                                new TypeToken<ShopCommentSummaryEntity>() {
                                }.getType());
                        if (list.size() > 0) {
                            BindScoreView(mHeadView, summary);
                            imgWrite.setVisibility(View.VISIBLE);
                        } else {
                            BindScoreView(mEmptyView, summary);
                            imgWrite.setVisibility(View.GONE);
                        }
                    }
                }

                int intAddNum = 0;
                // addDataList merges by paging type and returns how many rows it added. On failure
                // the count stays 0, and the error overlay and a toast are shown.
                if (intCode == 2) {
                    intAddNum = mAdapter.addDataList(list, strGetType);
                } else {
                    doHide(rlLoading);
                    doShow(rlError);
                    doShowToast(strMsg);
                }

                switch (intType) {
                    case 0:
                        mUltimateRecyclerView.setRefreshing(false);
                        mLinearLayoutManager.scrollToPosition(0);
                        break;
                    case 1:
                        // A load-more page that adds nothing, including a failed one, turns load
                        // more off.
                        if (intAddNum == 0) {
                            mUltimateRecyclerView.disableLoadmore();
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // A page shorter than the requested 10 is treated as the last page. The
                        // error view of a failed reload stays.
                        if (intAddNum < 10) {
                            mUltimateRecyclerView.disableLoadmore();
                        } else {
                            mUltimateRecyclerView.enableLoadmore();
                        }
                        doHide(rlLoading);
                        break;
                    default:
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_write:
                // Request code 0, as in the empty view's first-comment link.
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("ShopID", mShopID);
                intent.putExtra("ShopType", mShopType);
                intent.putExtra("ShopName", mShopName);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_error:
                // A tap on the error overlay retries a full reload.
                getDataFromServer("", "2", "");
                break;
            case R.id.img_title_share:
                ShareHelper shareHelper = new ShareHelper(mContext);
                shareHelper.init();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the comment screen is passed up to this screen's caller, and this
        // screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
        // Forwarded so the share library receives its own results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player so the clip does not keep playing after the screen closes.
        StopPlay();
    }
}
