/*
 * Lists comments for the current user, or for another user when the intent carries a UserName,
 * with paging, pull-to-refresh and a score filter in the header. Every load goes through
 * getDataFromServer. Its strGetType is "2" for a full or filtered load, "1" for load-more from the
 * adapter's last ID, and "0" for refresh from the first ID. mQueryType is shared state: header
 * taps set it and start a full load, and each request sends it as the filter and highlights the
 * matching score background. On a full load, the JSON summary in strOther is parsed and bound into
 * either the header or the empty view, depending on whether the page had items. Tapping an item
 * opens its detail screen with the same user name and nickname.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alratix.aiyov.adapter.FriendCommentAdapter;
import com.alratix.aiyov.bean.CommentSummaryEntity;
import com.alratix.aiyov.bean.FriendCommentEntity;
import com.alratix.aiyov.control.MyUltimateRecyclerView;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.ShareHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class FriendCommentActivity extends BaseActivity {

    //默认控件
    private RelativeLayout rlLoading, rlError;

    private MyUltimateRecyclerView mUltimateRecyclerView;
    private RequestHelper mRequestHelper;
    private FriendCommentAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * One instance is reused to parse the comment summary on every full load.
     */
    private Gson mGson = new Gson();

    //更多重要属性信息
    //0：全部、1：5分、2：4分、3：3分、4：有代表
    private int mQueryType;
    /**
     * mUserID, mUserName and mFriendFlag are set to "" when no UserName is given. Requests
     * therefore send empty strings rather than null.
     */
    private String mUserID;
    private String mFriendFlag;
    private String mUserName;
    private String mNickname;

    //emptyview
    private View mEmptyView;
    //headview
    private View mHeadView;
    /**
     * Highlight strips in the header. getDataFromServer makes at most one of them visible, chosen
     * by mQueryType.
     */
    private LinearLayout bgScore5, bgScore4, bgScore3;
    /**
     * Shown only when viewing your own list and a full load returned items. It is hidden when a
     * full load comes back empty.
     */
    private ImageView imgWrite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_comment);

        //默认控件
        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);

        // Found before BindData runs, because BindData configures it.
        mUltimateRecyclerView = (MyUltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);

        //默认全部数据
        mQueryType = 0;

        imgWrite = (ImageView)findViewById(R.id.img_write);

        //绑定数据
        BindData();
    }

    //绑定
    private void BindScoreView(View view,CommentSummaryEntity entity){
        // Works on either the header or the empty view, because both layouts are read by the same
        // IDs. Each call replaces the click listeners set by the previous call.
        TextView tvCommentNum = (TextView)view.findViewById(R.id.tv_comment_num);
        TextView tvRepresentNum = (TextView)view.findViewById(R.id.tv_represent_num);
        TextView tvScore5 = (TextView)view.findViewById(R.id.tv_score_5);
        TextView tvScore4 = (TextView)view.findViewById(R.id.tv_score_4);
        TextView tvScore3 = (TextView)view.findViewById(R.id.tv_score_3);

        tvCommentNum.setText(getString(R.string.format_comment_num,entity.getCommentCount()));
        tvRepresentNum.setText(getString(R.string.format_shop_num,entity.getRepresentCount()));

        // 3.0 uses format_score_link2, while 4.0 and 5.0 share format_score_link.
        tvScore3.setText(Html.fromHtml(getString(R.string.format_score_link2,"3.0",entity.getCount3())));
        tvScore4.setText(Html.fromHtml(getString(R.string.format_score_link,"4.0",entity.getCount4())));
        tvScore5.setText(Html.fromHtml(getString(R.string.format_score_link,"5.0",entity.getCount5())));

        //事件
        tvScore5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap mapping: 5.0 sets 1, 4.0 sets 2, 3.0 sets 3, the total count sets 0 and the
                // represent count sets 4. Each tap restarts as a full load ("2") with no starting
                // ID.
                mQueryType=1;
                getDataFromServer("","2","");
            }
        });
        tvScore4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType=2;
                getDataFromServer("","2","");
            }
        });
        tvScore3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType=3;
                getDataFromServer("","2","");
            }
        });
        tvCommentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType=0;
                getDataFromServer("","2","");
            }
        });
        tvRepresentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryType=4;
                getDataFromServer("","2","");
            }
        });
    }

    private void BindEmpty(View emptyView){
        //1、先进行一次绑定
        CommentSummaryEntity entity = new CommentSummaryEntity("0","0","0","0","0");
        BindScoreView(emptyView,entity);

        TextView tvFirstComment = (TextView)emptyView.findViewById(R.id.tv_first_comment);
        // The "comment first" prompt only shows on your own empty list. It is hidden when viewing
        // another user.
        if(!TextUtils.isEmpty(mUserName)){
            tvFirstComment.setVisibility(View.GONE);
        }

        //立即评论
        tvFirstComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SearchShopForCommentActivity.class);
                startActivity(intent);
            }
        });
    }

    private void BindData() {
        // The bgScore views and the adapter must exist before the first getDataFromServer call,
        // since that method sets the strips' visibility and the callback feeds the adapter.
        Intent intent = getIntent();
        mUserID = intent.getStringExtra("UserID");
        mUserName = intent.getStringExtra("UserName");
        mNickname = intent.getStringExtra("Nickname");

        // Without a UserName this is the user's own list: empty user ID and friend flag, and the
        // "my comment" title. With one, the flag becomes "1" and the title includes the name.
        if(TextUtils.isEmpty(mUserName)){
            mUserID = "";
            mUserName = "";
            mFriendFlag = "";
            doSetText(R.id.tv_title, R.string.title_activity_my_comment);
        }else{
            mFriendFlag = "1";
            doSetText(R.id.tv_title,getString(R.string.format_comment_title,mUserName));
        }

        mRequestHelper = new RequestHelper(mContext);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mUltimateRecyclerView.setLayoutManager(mLinearLayoutManager);

        //绑定适配器
        mAdapter = new FriendCommentAdapter(mContext, doGetDisplayMetrics());
        mUltimateRecyclerView.setAdapter(mAdapter);
        // Must be set before doGetEmptyView is called at the end of this method.
        mUltimateRecyclerView.setEmptyView(R.layout.part_empty_for_my_comment);

        //自定义自已的header（为了添加上星级评论）
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.part_head_my_comment, null);
        mUltimateRecyclerView.setNormalHeader(mHeadView);

        bgScore5 = (LinearLayout)mHeadView.findViewById(R.id.bg_score_5);
        bgScore4 = (LinearLayout)mHeadView.findViewById(R.id.bg_score_4);
        bgScore3 = (LinearLayout)mHeadView.findViewById(R.id.bg_score_3);

        //设置loadMoreview
        mAdapter.setCustomLoadMoreView(LayoutInflater.from(mContext).inflate(R.layout.part_bottom_progressbar, null));

        //1、适配器上的点击事件
        mAdapter.setOnAdapterClickListener(new FriendCommentAdapter.onAdapterClickListener() {
            @Override
            public void onClick(FriendCommentEntity feeds) {
                //弹出朋友圈评论详情
                Intent intent = new Intent(mContext,FriendCommentDetailActivity.class);
                intent.putExtra("CommentID",feeds.getCommentId());
                intent.putExtra("UserName",mUserName);
                intent.putExtra("Nickname",mNickname);
                startActivity(intent);
            }
        });

        //2、滑动监听
        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Load-more continues after the adapter's last item, with type "1" and other "1".
                getDataFromServer(mAdapter.getLastID(), "1", "1");
            }
        });

        //3、下拉刷新
        mUltimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts from the adapter's first item, with type "0" and other "0".
                getDataFromServer(mAdapter.getFirstID(),"0","0");
            }
        });

        //进行数据的接收整理操作
        getDataFromServer("","2","");

        //4、Empty的绑定操作
        mEmptyView = mUltimateRecyclerView.doGetEmptyView();
        // Binds zeros and the first-comment prompt now. A full load with no items later rebinds
        // the real summary here.
        BindEmpty(mEmptyView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_write:
                Intent intent = new Intent(mContext,SearchShopForCommentActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_error:
                // Tapping the error view retries a full load with the current mQueryType filter.
                getDataFromServer("","2", "");
                break;
            case R.id.img_title_share:
                ShareHelper shareHelper = new ShareHelper(mContext);
                shareHelper.init();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share SDK receives activity results here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void getDataFromServer(String strNowID, String strGetType, String strOther) {
        // A full load covers the list with the loading view. Paging and refresh hide both
        // overlays, because the list stays visible and its own indicators show progress.
        if (strGetType.equals("2")) {
            //先隐藏掉error
            doHide(rlError);

            //显示loading
            doShow(rlLoading);
        }else{
            //如果上拉或者下拉，则隐藏所有控件
            doHide(rlError,rlLoading);
        }

        //如果信用等级发生变化，则要重置信用等级
        switch (mQueryType){
            // Types 0 (all) and 4 (represent) fall to default, which hides all three strips.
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

        // Page size "10" matches the intAddNum < 10 check that ends paging below.
        mRequestHelper.getFriendCommentList("10", strGetType, strNowID, strOther,mUserID,String.valueOf(mQueryType),mFriendFlag,
                new onRequestHelperListener<FriendCommentEntity>() {


                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {

                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, FriendCommentEntity obj) {

                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List<FriendCommentEntity> list, String strGetType, String strOther) {
                        // The type comes back with the response. An empty value counts as 0 and is
                        // handled like a refresh. A non-numeric value would make Integer.valueOf
                        // throw NumberFormatException.
                        int intType = 0;
                        if (TextUtils.isEmpty(strGetType)) {
                            intType = 0;
                        } else {
                            intType = Integer.valueOf(strGetType);
                        }

                        //如果是筛选的情况，则要重新绑定信用等级
                        if(intType==2&&!TextUtils.isEmpty(strOther)){
                            // The summary is only rebound on full loads with a non-empty strOther.
                            // For example, 3 items bind it into the header, while 0 items bind it
                            // into the empty view and hide the write button.
                            CommentSummaryEntity dataEntity = mGson.fromJson(strOther,
                                    new TypeToken<CommentSummaryEntity>() {}.getType());
                            //如果分页数据有数据
                            if(list.size()>0){
                                //绑定首页面
                                BindScoreView(mHeadView,dataEntity);
                                if(TextUtils.isEmpty(mUserName)){
                                    //显示需要评论
                                    imgWrite.setVisibility(View.VISIBLE);
                                }
                            }else{
                                //如果分页数据没有，则还是要绑定空页面
                                BindScoreView(mEmptyView,dataEntity);
                                //隐藏掉需要评论
                                imgWrite.setVisibility(View.GONE);
                            }
                        }

                        // Stays 0 on error, so the paging checks below treat a failed page like an
                        // empty one.
                        int intAddNum = 0;
                        // Code 2 is success and the page is appended by the adapter. Any other
                        // code leaves the list unchanged and shows the error view with the
                        // message.
                        if (intCode == 2) {
                            intAddNum = mAdapter.addDataList(list,strGetType);
                        } else {
                            //隐藏掉数据loading
                            doHide(rlLoading);

                            //出现网络错误view
                            doShow(rlError);

                            //Toast提示
                            doShowToast(strMsg);
                        }

                        switch (intType) {
                            case 0:
                                // Refresh stops the spinner and jumps back to the top, where new
                                // items are added.
                                mUltimateRecyclerView.setRefreshing(false);
                                mLinearLayoutManager.scrollToPosition(0);
                                break;
                            case 1:
                                // A load-more that adds nothing turns off further loading.
                                if (intAddNum == 0) {
                                    mUltimateRecyclerView.disableLoadmore();
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 2:
                                // On error the error view shown above stays, so it can be tapped to retry.
                                if (intCode == 2) {
                                    //隐藏所有的状态view
                                    doHide(rlError,rlLoading);
                                }
                                // Load-more is re-enabled on each full load, then turned off if
                                // under a page came back. For example, 7 items stop paging, 10
                                // keep it on, and an error (0) stops it.
                                mUltimateRecyclerView.enableLoadmore();

                                //不足一页时不再加载更多
                                if (intAddNum < 10) {
                                    mUltimateRecyclerView.disableLoadmore();
                                }
                                break;
                        }
                        // Runs after every response, including errors, so the list always reflects
                        // the adapter's current data.
                        mAdapter.notifyDataSetChanged();
                    }



        });
    }
}
