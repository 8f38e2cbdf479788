/*
 * Runs the home screen for a signed-in user. It finds the stored user row by the saved token,
 * shows that user's nickname and avatar, and fills a paged, pull-to-refresh feed of comments from
 * the server. On start it uploads the phone's contact numbers first and loads the feed once that
 * request answers. The feed's voice clips share one MediaPlayer, and the adapter shows its state
 * through each entry's play flag. Nickname, avatar and settings changes come back through
 * onActivityResult; a missing user row or a token-invalid broadcast clears the session and returns
 * to the splash screen.
 */
package com.alratix.aiyov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alratix.aiyov.adapter.MainCommentAdapter;
import com.alratix.aiyov.bean.ContactEntity;
import com.alratix.aiyov.bean.MainCommentEntity;
import com.alratix.aiyov.control.AsyncImageListener;
import com.alratix.aiyov.control.MyUltimateRecyclerView;
import com.alratix.aiyov.control.RectImage;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.OSSHelper;
import com.alratix.aiyov.tools.OnOssListener;
import com.alratix.aiyov.tools.PhoneHelper;
import com.alratix.aiyov.tools.ServiceAction;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 描述：首页。好友（及自己）的点评动态，个人昵称和头像，以及搜索、写点评、消息、我的点评、设置的入口。
 */
public class MainActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the settings, nickname and avatar answers
     * apart.
     */
    private static final int REQUEST_SET = 1;
    private static final int REQUEST_NICKNAME = 2;
    private static final int REQUEST_AVATAR = 3;
    // The image selector answers with this result code (see CommentActivity).
    private static final int RESULT_SELECT_IMG = 333;

    private RelativeLayout rlError;
    private RelativeLayout rlLoading;
    private MyUltimateRecyclerView mUltimateRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private MainCommentAdapter mAdapter;
    private RequestHelper mRequestHelper;
    private DBHelper mDBHelper;
    private User mUser;
    private TextView tvNickname;
    private RectImage imgAvatar;
    /**
     * The OSS client that bindOSS builds in onCreate; UploadAvatar hands it to OSSHelper.
     */
    private OSS oss;

    /**
     * The entry and URL of the clip that Play works on; the click handlers set both before calling
     * it, and the player callbacks update this entry's flag.
     */
    private MainCommentEntity mPlayEntity;
    private String mPlayUrl;
    /**
     * The single player for voice clips, null when none is loaded; StopPlay releases it before
     * each new clip and when the screen is destroyed.
     */
    private MediaPlayer media;

    /**
     * RequestHelper broadcasts this when the server answers "1111": the session is over.
     */
    private BroadcastReceiver mTokenInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Several requests may fail at once; the first broadcast is enough.
            if (isFinishing()) {
                return;
            }
            // Clearing the token makes doGetPreferences return "" afterwards, which
            // onActivityResult also reads as signed out.
            doSetPreferences("Token", "");
            GoSplash();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        doSetText(R.id.tv_title, R.string.app_name);
        doHide(findViewById(R.id.img_title_back));

        mRequestHelper = new RequestHelper(mContext);
        mDBHelper = DBHelper.getInstance(mContext);
        mUser = mDBHelper.getUser(doGetPreferences("Token"));
        // Every sign-in stores the user row together with the token; without it there is no session.
        if (mUser == null) {
            GoSplash();
            // Returning here skips the receiver registration and the view setup, so no later step
            // in onCreate touches a null mUser.
            return;
        }
        // Registered only after the user check, so the broadcast is handled while this screen runs
        // with a session; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mTokenInvalidReceiver,
                new IntentFilter(ServiceAction.ACTION_TOKEN_INVALID));

        rlError = (RelativeLayout) findViewById(R.id.rl_error);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        imgAvatar = (RectImage) findViewById(R.id.img_avatar);

        // BindData creates mAdapter and the list before UploadContacts can reach
        // getDataFromServer, whose callback writes into mAdapter; bindOSS prepares the client for
        // later avatar uploads.
        BindUser();
        BindData();
        bindOSS();
        UploadContacts();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mTokenInvalidReceiver);
        StopPlay();
        super.onDestroy();
    }

    private void GoSplash() {
        Intent intent = new Intent(mContext, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from the
        // splash screen can't return to a screen of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 描述：昵称与头像
     */
    private void BindUser() {
        tvNickname.setText(mUser.getNickname());
        if (TextUtils.isEmpty(mUser.getAvatarUrl())) {
            // No avatar yet: the default one, at the size AsyncImageListener gives (60dp).
            int intSize = (int) (60 * getResources().getDimension(R.dimen.one_dp));
            imgAvatar.setParam(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_avatar), intSize, intSize, 0);
        } else {
            // The stored avatar is an object name; doBindOSSImgPath turns it into the picture URL,
            // and the listener draws the loaded bitmap into imgAvatar at 60 by 60.
            ImageLoader.getInstance().loadImage(doBindOSSImgPath(mUser.getAvatarUrl()), doGetDisplayImageOptions(),
                    new AsyncImageListener(mContext, imgAvatar, 60, 60));
        }
    }

    /**
     * 描述：上传通讯录，已注册的联系人成为好友；之后加载动态，好友的点评因此已在其中
     */
    private void UploadContacts() {
        // The loading view covers the wait for both the contact upload and the first feed page.
        doHide(rlError);
        doShow(rlLoading);
        List<ContactEntity> list = new PhoneHelper(mContext).filtPhoneNum();
        if (list.size() == 0) {
            // With no contacts to send, the feed loads at once as a full reload.
            getDataFromServer("", "2", "");
            return;
        }
        // Accounts are joined with commas and no trailing comma: contacts with accounts a, b and c
        // give "a,b,c".
        String strAccounts = "";
        for (ContactEntity contactEntity : list) {
            strAccounts += (strAccounts.length() == 0 ? "" : ",") + contactEntity.getAccount();
        }
        mRequestHelper.doUploadContacts(strAccounts, new onRequestHelperListener() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
                // The feed loads whatever the answer; its own errors are shown there.
                getDataFromServer("", "2", "");
            }

            @Override
            public void onCallback(int intCode, String strMsg, Object obj) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {
            }
        });
    }

    /**
     * The player is released, whether it is playing or still preparing.
     */
    private void StopPlay() {
        if (media != null) {
            media.release();
            // Nulling the field lets Play and onDestroy call this again without releasing the same
            // player twice.
            media = null;
        }
    }

    /**
     * Plays mPlayUrl for mPlayEntity: flag 20/10 while preparing, +1 once prepared, 0 at the end.
     */
    private void Play() {
        // Any previous clip is released first, so at most one clip plays at a time.
        StopPlay();
        media = new MediaPlayer();
        media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Adding 1 turns 20 into 21 for the good clip and 10 into 11 for the bad one; the
                // click handlers read both values as this clip being active.
                mAdapter.setPlayFlag(mPlayEntity, mPlayEntity.getPlayFlag() + 1);
            }
        });
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mAdapter.setPlayFlag(mPlayEntity, 0);
            }
        });
        try {
            // Errors from setDataSource or prepareAsync are only logged.
            media.setDataSource(mPlayUrl);
            // Prepared in the background, so the screen is not blocked while the clip loads.
            media.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：列表、分页、适配器回调，与 ShopCommentActivity 相同
     */
    private void BindData() {
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mUltimateRecyclerView = (MyUltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);
        mUltimateRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter exists before any request is made, so every later list callback can write
        // into it.
        mAdapter = new MainCommentAdapter(mContext, doGetDisplayImageOptions(), doGetDisplayMetrics());
        mUltimateRecyclerView.setAdapter(mAdapter);
        // Shown when the adapter holds no entries, with the home screen's own empty text.
        mUltimateRecyclerView.setEmptyView(R.layout.part_empty);
        TextView tvEmpty = (TextView) mUltimateRecyclerView.doGetEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.main_tip_empty);

        // Footer view shown while an older page loads.
        mAdapter.setCustomLoadMoreView(LayoutInflater.from(mContext).inflate(R.layout.part_bottom_progressbar, null));

        mAdapter.setOnAdapterClickListener(new MainCommentAdapter.onAdapterClickListener() {
            @Override
            public void onShopNameClick(MainCommentEntity entity) {
                // Opens the shop's comment list with the shop's id, name and type.
                Intent intent = new Intent(mContext, ShopCommentActivity.class);
                intent.putExtra("ShopID", entity.getShopId());
                intent.putExtra("ShopName", entity.getShopName());
                intent.putExtra("ShopType", entity.getShopType());
                startActivity(intent);
            }

            @Override
            public void onNicknameClick(MainCommentEntity entity) {
                Intent intent = new Intent(mContext, FriendCommentActivity.class);
                intent.putExtra("UserName", entity.getNickname());
                intent.putExtra("UserID", entity.getUserId());
                startActivity(intent);
            }

            @Override
            public void onGoodPlayClick(MainCommentEntity entity) {
                mPlayEntity = entity;
                // "objectName|seconds": the object name under the voice prefix.
                mPlayUrl = getString(R.string.oss_voice_prefix) + entity.getCommentGood().split("\\|")[0];
                // A flag of 20 or 21 means this entry's good clip is preparing or playing, so a
                // tap stops it; any other flag, including the same entry's bad clip, starts the
                // good clip.
                if ((entity.getPlayFlag() == 20) || (entity.getPlayFlag() == 21)) {
                    StopPlay();
                    mAdapter.setPlayFlag(entity, 0);
                } else {
                    mAdapter.setPlayFlag(entity, 20);
                    Play();
                }
            }

            @Override
            public void onBadPlayClick(MainCommentEntity entity) {
                mPlayEntity = entity;
                mPlayUrl = getString(R.string.oss_voice_prefix) + entity.getCommentBad().split("\\|")[0];
                // The same toggle for the bad clip, using 10 and 11.
                if ((entity.getPlayFlag() == 10) || (entity.getPlayFlag() == 11)) {
                    StopPlay();
                    mAdapter.setPlayFlag(entity, 0);
                } else {
                    mAdapter.setPlayFlag(entity, 10);
                    Play();
                }
            }

            @Override
            public void onLikeClick(MainCommentEntity entity) {
                // Once per comment; shown at once, before the server answers.
                if (!"1".equals(entity.getLikeFlag())) {
                    // The like text grows by the user's nickname: for user Bob, "Ann" becomes
                    // "Ann,Bob" and an empty text becomes "Bob".
                    entity.setLikeFlag("1");
                    if (TextUtils.isEmpty(entity.getLike()))
                        entity.setLike(mUser.getNickname());
                    else
                        entity.setLike(entity.getLike() + "," + mUser.getNickname());
                    mAdapter.notifyDataSetChanged();
                    mRequestHelper.doLike(entity.getShopId(), entity.getCommentId(), new onRequestHelperListener() {
                        @Override
                        public void onVoidCallback(int intCode, String strMsg) {
                            // Code 2 counts as success here; any other code shows the server's
                            // message.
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
            public void onImgClick(MainCommentEntity entity, String img) {
                ArrayList<String> imgList = new ArrayList<>();
                // Empty parts of the comma list are skipped, so "a,,b" gives two URLs.
                for (String imgItem : entity.getImg().split(",")) {
                    if (!TextUtils.isEmpty(imgItem)) {
                        imgList.add(getString(R.string.oss_img_prefix) + imgItem);
                    }
                }
                Intent intentPhoto = new Intent(mContext, ViewPagerActivity.class);
                // This is the clicked picture's index, or 0 when indexOf gives -1; clicking b in
                // "a,,b" gives 1.
                intentPhoto.putExtra("position", Math.max(0, imgList.indexOf(getString(R.string.oss_img_prefix) + img)));
                intentPhoto.putStringArrayListExtra("imgList", imgList);
                startActivity(intentPhoto);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Asks for entries older than the last one shown, with type "1".
                getDataFromServer(mAdapter.getLastID(), "1", "1");
            }
        });

        mUltimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for entries newer than the first one shown, with type "0".
                getDataFromServer(mAdapter.getFirstID(), "0", "0");
            }
        });
    }

    /**
     * 描述：从服务器获取动态。getType "2" 全部重新加载，"0" 比第一条新的，"1" 比最后一条旧的；每页 10 条
     */
    private void getDataFromServer(String strNowID, String strGetType, String strOther) {
        // Only a full reload shows the loading view; refresh and load-more have their own
        // indicators, so both overlays are hidden.
        if (strGetType.equals("2")) {
            doHide(rlError);
            doShow(rlLoading);
        } else {
            doHide(rlError, rlLoading);
        }

        mRequestHelper.getMainCommentList("10", strGetType, strNowID, strOther, new onRequestHelperListener<MainCommentEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, MainCommentEntity obj) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<MainCommentEntity> list, String strGetType, String strOther) {
                // The type comes from the callback's own parameter, which shadows the method's; an
                // empty type is handled as a refresh.
                int intType;
                if (TextUtils.isEmpty(strGetType))
                    intType = 0;
                else
                    intType = Integer.valueOf(strGetType);

                int intAddNum = 0;
                if (intCode == 2) {
                    // addDataList returns the number of entries added, which the switch below uses
                    // to end paging.
                    intAddNum = mAdapter.addDataList(list, strGetType);
                } else {
                    doHide(rlLoading);
                    doShow(rlError);
                    doShowToast(strMsg);
                }

                switch (intType) {
                    case 0:
                        // Stops the pull-to-refresh spinner and scrolls back to the top.
                        mUltimateRecyclerView.setRefreshing(false);
                        mLinearLayoutManager.scrollToPosition(0);
                        break;
                    case 1:
                        // Nothing older: the last entry shows the end-of-list footer.
                        if (intAddNum == 0) {
                            mUltimateRecyclerView.disableLoadmore();
                            mAdapter.showFooter();
                        }
                        break;
                    case 2:
                        // On error the error view shown above stays, so it can be tapped to retry.
                        if (intCode == 2) {
                            doHide(rlError, rlLoading);
                        }
                        // Load-more is switched back on after every full reload, because an
                        // earlier last page may have turned it off.
                        mUltimateRecyclerView.enableLoadmore();
                        // A page shorter than 10 is the last one.
                        if (intAddNum < 10) {
                            mUltimateRecyclerView.disableLoadmore();
                            mAdapter.showFooter();
                        }
                        break;
                    default:
                        break;
                }
                // Redraws once for whichever branch ran, the error branch included.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same client set-up as CommentActivity.bindOSS.
     */
    private void bindOSS() {
        // The client uses 15-second connect and socket timeouts, at most 5 concurrent requests and
        // 2 retries on error.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(getString(R.string.access_key_id), getString(R.string.access_key_secret));
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        oss = new OSSClient(getApplicationContext(), getString(R.string.endpoint), credentialProvider, conf);
    }

    /**
     * 描述：头像上传到 OSS 后通知服务器，存入本地用户并显示
     */
    private void UploadAvatar(String strPath) {
        // arr[0] is the new object key; arr[1] is the scaled JPEG copy, or the original path when
        // the picture can't be decoded.
        final String[] arr = doGetThumbNail(strPath, mUser.getMobile());
        // The dialog stays up through both the upload and the server call; ModifyAvatar or
        // onFailure hides it.
        doShowLoading();
        OSSHelper ossHelper = new OSSHelper(oss, getString(R.string.bucket_img), arr[0], arr[1], new OnOssListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(final String objectName) {
                // OSS answers on its own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModifyAvatar(objectName);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doHideLoading();
                        doShowToast(msg);
                    }
                });
            }
        });
        // Starts the upload; the listener above receives the result.
        ossHelper.asyncPutObjectFromLocalFile();
    }

    private void ModifyAvatar(final String objectName) {
        // On success the local row and the view take the new object name; on failure the old
        // avatar stays.
        mRequestHelper.doModifyAvatar(objectName, new onRequestHelperListener() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
                doHideLoading();
                if (2 != intCode) {
                    doShowToast(strMsg);
                    return;
                }
                // The nickname is unchanged; only the avatar object name is new.
                SaveUser(mUser.getNickname(), objectName);
                BindUser();
            }

            @Override
            public void onCallback(int intCode, String strMsg, Object obj) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {
            }
        });
    }

    /**
     * Rewrites the single stored user row (DBHelper.setUser keeps its id).
     */
    private void SaveUser(String strNickname, String strAvatar) {
        // The token is read again from "data" so the row keeps the current session's token; the
        // date is the time of the save.
        User user = new User(null, strNickname, strAvatar, mUser.getMobile(), doGetPreferences("Token"), new Date());
        mDBHelper.setUser(user);
        // mUser now refers to the new row, so later BindUser and SaveUser calls see the new
        // values.
        mUser = user;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the back button, which this screen hides.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_nickname:
                intent = new Intent(mContext, SetNicknameActivity.class);
                // The nickname screen opens in edit mode with the current name, or "" when none is
                // set.
                intent.putExtra("isEditing", true);
                intent.putExtra("nickname", mUser.getNickname() == null ? "" : mUser.getNickname());
                startActivityForResult(intent, REQUEST_NICKNAME);
                break;
            case R.id.img_avatar:
                intent = new Intent(mContext, MultiImageSelectorActivity.class);
                // The selector offers the camera and allows one picture; its answer arrives under
                // REQUEST_AVATAR.
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, REQUEST_AVATAR);
                break;
            case R.id.tv_main_search:
                startActivity(new Intent(mContext, SearchShopAndFriendActivity.class));
                break;
            case R.id.tv_main_write:
                startActivity(new Intent(mContext, SearchShopForCommentActivity.class));
                break;
            case R.id.tv_main_notice:
                startActivity(new Intent(mContext, NoticeActivity.class));
                break;
            case R.id.tv_main_my_comment:
                startActivity(new Intent(mContext, FriendCommentActivity.class));
                break;
            case R.id.tv_main_set:
                startActivityForResult(new Intent(mContext, SetActivity.class), REQUEST_SET);
                break;
            case R.id.rl_error:
                // Tapping the error view retries with a full reload.
                getDataFromServer("", "2", "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SET:
                // OK: the password was changed and the login screen is already open.
                if (resultCode == RESULT_OK) {
                    finish();
                } else if (TextUtils.isEmpty(doGetPreferences("Token"))) {
                    // Signed out.
                    GoSplash();
                }
                break;
            case REQUEST_NICKNAME:
                // SetNicknameActivity has already stored the new nickname in the user row.
                if (resultCode == RESULT_OK && data != null) {
                    mUser.setNickname(data.getStringExtra("nickname"));
                    BindUser();
                }
                break;
            case REQUEST_AVATAR:
                if (resultCode == RESULT_SELECT_IMG && data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null && paths.size() > 0) {
                        // Only the first selected path is uploaded, matching the single picture
                        // allowed above.
                        UploadAvatar(paths.get(0));
                    }
                }
                break;
        }
    }
}
