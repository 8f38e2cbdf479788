/*
 * Shows the details of one shop comment fetched by the comment ID passed in the Intent, and plays
 * its voice clips. onCreate binds the views, asks RequestHelper for the comment, and the success
 * callback fills the screen, the image grid and the like button from the returned entity. The
 * entity and the mPlayFlag state tie the screen together: clicks on a voice row start or stop a
 * single MediaPlayer, and ShowVoice redraws the loading and playing indicators from the flag. The
 * player is released on each new play, on a stop click and when the screen is destroyed.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alratix.aiyov.adapter.GridImgAdapter;
import com.alratix.aiyov.bean.CommentDetailEntity;
import com.alratix.aiyov.bean.ImgEntity;
import com.alratix.aiyov.control.AsyncImageListener;
import com.alratix.aiyov.control.MyGridView;
import com.alratix.aiyov.control.RectImage;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.ShareHelper;
import com.alratix.aiyov.tools.VoiceShowTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FriendCommentDetailActivity extends BaseActivity {

    /**
     * Built once in onCreate and used both for loading the comment and for sending a like.
     */
    private RequestHelper mRequestHelper;

    private RectImage imgAvatar;
    private TextView tvNickname;
    private TextView tvAttribute;
    private TextView tvMakeTime;
    private ImageView imgRepresent;
    private TextView tvScore;
    private TextView tvShopName;
    private TextView tvCommentNum;
    private TextView tvAddress;
    private TextView tvWifi;
    private TextView tvParking;
    private TextView tvRoom;
    private TextView tvCommentGood;
    private LinearLayout llCommentGoodPlay;
    private TextView tvCommentGoodPlayTime;
    private TextView tvCommentBad;
    private LinearLayout llCommentBadPlay;
    private TextView tvCommentBadPlayTime;
    private MyGridView recyclerGrid;
    private ImageView imgLike;
    private TextView tvLike;

    private ImageView imgGoodVoiceLoad;
    private ImageView imgGoodVoicePlay;
    private ImageView imgBadVoiceLoad;
    private ImageView imgBadVoicePlay;

    /**
     * The one player in use at a time; null when nothing is loading or playing.
     */
    private MediaPlayer media;
    /**
     * Null until the detail request succeeds; the click handlers and the like listener all read
     * it.
     */
    private CommentDetailEntity entity;
    /**
     * Full URL of the clip to play, set by onClick just before Play reads it.
     */
    private String mPlayUrl;
    /**
     * 0 means idle; the other values are listed above the switch in ShowVoice, and onClick
     * compares against them to decide between starting and stopping.
     */
    private int mPlayFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_comment_detail);

        // Starts idle so the ShowVoice call below hides every voice indicator.
        mPlayFlag = 0;

        mRequestHelper = new RequestHelper(mContext);

        // Views must be bound before BindData, because its callback writes into these fields.
        BindView();
        BindData();

        ShowVoice();
    }

    private void BindView() {
        imgAvatar = (RectImage) findViewById(R.id.img_avatar);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvAttribute = (TextView) findViewById(R.id.tv_attribute);
        tvMakeTime = (TextView) findViewById(R.id.tv_make_time);
        imgRepresent = (ImageView) findViewById(R.id.img_represent);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvWifi = (TextView) findViewById(R.id.tv_wifi);
        tvParking = (TextView) findViewById(R.id.tv_parking);
        tvRoom = (TextView) findViewById(R.id.tv_room);
        tvCommentGood = (TextView) findViewById(R.id.tv_comment_good);
        llCommentGoodPlay = (LinearLayout) findViewById(R.id.ll_comment_good_play);
        tvCommentBad = (TextView) findViewById(R.id.tv_comment_bad);
        llCommentBadPlay = (LinearLayout) findViewById(R.id.ll_comment_bad_play);
        recyclerGrid = (MyGridView) findViewById(R.id.grid_img_list);
        imgLike = (ImageView) findViewById(R.id.img_like);
        tvLike = (TextView) findViewById(R.id.tv_like);
        imgGoodVoiceLoad = (ImageView) findViewById(R.id.img_good_voice_load);
        imgGoodVoicePlay = (ImageView) findViewById(R.id.img_good_voice_play);
        tvCommentGoodPlayTime = (TextView) findViewById(R.id.tv_comment_good_play_time);
        imgBadVoiceLoad = (ImageView) findViewById(R.id.img_bad_voice_load);
        imgBadVoicePlay = (ImageView) findViewById(R.id.img_bad_voice_play);
        tvCommentBadPlayTime = (TextView) findViewById(R.id.tv_comment_bad_play_time);

        // The like button gets the activity listener here, but once the comment loads BindData
        // replaces it with its own listener.
        llCommentGoodPlay.setOnClickListener(this);
        llCommentBadPlay.setOnClickListener(this);
        imgLike.setOnClickListener(this);
    }

    /**
     * Redraws the four voice indicators from mPlayFlag, so it must run after every change to the
     * flag. The drawables in the layout must be AnimationDrawables or these casts fail.
     */
    private void ShowVoice(){
        AnimationDrawable animBadPlay = (AnimationDrawable) imgBadVoicePlay.getDrawable();
        AnimationDrawable animGoodPlay = (AnimationDrawable) imgGoodVoicePlay.getDrawable();
        AnimationDrawable animBadLoad = (AnimationDrawable) imgBadVoiceLoad.getDrawable();
        AnimationDrawable animGoodLoad = (AnimationDrawable) imgGoodVoiceLoad.getDrawable();
        // Everything is hidden and stopped first, so at most one indicator stays visible and flag
        // 0 leaves none.
        imgBadVoiceLoad.setVisibility(View.GONE);
        imgBadVoicePlay.setVisibility(View.GONE);
        imgGoodVoiceLoad.setVisibility(View.GONE);
        imgGoodVoicePlay.setVisibility(View.GONE);

        if(animBadPlay.isRunning()){ animBadPlay.stop(); }
        if(animGoodPlay.isRunning()){ animGoodPlay.stop(); }
        if(animBadLoad.isRunning()){ animBadLoad.stop(); }
        if(animGoodLoad.isRunning()){ animGoodLoad.stop(); }

        // 10/11: bad comment loading/playing, 20/21: good comment loading/playing
        switch (mPlayFlag){
            // Example: after a tap on the bad-comment row the flag is 10 and only its loading
            // animation runs; when the clip is prepared it becomes 11 and the playing animation
            // replaces it.
            case 10:imgBadVoiceLoad.setVisibility(View.VISIBLE);
                if(!animBadLoad.isRunning()){ animBadLoad.start(); }
                break;
            case 11:imgBadVoicePlay.setVisibility(View.VISIBLE);
                if(!animBadPlay.isRunning()){ animBadPlay.start(); }
                break;
            case 20:imgGoodVoiceLoad.setVisibility(View.VISIBLE);
                if(!animGoodLoad.isRunning()){ animGoodLoad.start(); }
                break;
            case 21:imgGoodVoicePlay.setVisibility(View.VISIBLE);
                if(!animGoodPlay.isRunning()){ animGoodPlay.start(); }
                break;
        }
    }

    /**
     * Reads the Intent extras, shows a loading view, and fills the screen when the comment detail
     * request answers.
     */
    private void BindData() {
        Intent intent = getIntent();
        String userName = intent.getStringExtra("UserName");
        // With no user name the title falls back to the own-comment text, until a successful load
        // sets the title from the nickname.
        if (TextUtils.isEmpty(userName)) {
            doSetText(R.id.tv_title, R.string.title_activity_my_comment);
        }
        final String CommentID = intent.getStringExtra("CommentID");

        // The callback hides this loading view on success and on failure alike.
        doShowLoading();
        mRequestHelper.getCommentDetail(CommentID, new onRequestHelperListener<CommentDetailEntity>() {
            @Override
            public void onListCallback(int intCode, String strMsg, List<CommentDetailEntity> list, String strGetType, String strOther) {

            }

            @Override
            public void onVoidCallback(int intCode, String strMsg) {

            }

            @Override
            public void onCallback(int intCode, String strMsg, CommentDetailEntity commentDetailEntity) {
                // Result code 2 is treated as success; any other code only shows strMsg as a toast
                // and leaves the views empty.
                FriendCommentDetailActivity.this.doHideLoading();
                if (2 != intCode) {
                    FriendCommentDetailActivity.this.doShowToast(strMsg);
                } else {
                    // Saved in the field so the click handlers and the grid can use it later.
                    entity = commentDetailEntity;
                    FriendCommentDetailActivity.this.doSetText(R.id.tv_title, FriendCommentDetailActivity.this.getString(R.string.format_comment_title_detail, entity.getNickname()));
                    tvAttribute.setText("“" + entity.getAttributeTags() + "”");
                    ImageLoader.getInstance().loadImage(doBindOSSImgPath(entity.getAvatar()), doGetDisplayImageOptions(),
                            new AsyncImageListener(FriendCommentDetailActivity.this.mContext, imgAvatar, 80, 80));
                    tvCommentGood.setText(entity.getCommentGood());
                    // The format string is rendered through Html, so markup in it shows as styled
                    // text.
                    tvCommentNum.setText(Html.fromHtml(mContext
                            .getResources()
                            .getString(
                                    R.string.format_main_comment_num,
                                    entity.getCommentCount(),
                                    entity.getCommentScore())));
                    tvScore.setText(entity.getScore());
                    tvMakeTime.setText(entity.getMakeTime());
                    tvNickname.setText(entity.getNickname());
                    tvShopName.setText(entity.getShopName());
                    tvLike.setText(entity.getLike());
                    tvAddress.setText(entity.getShopAddress());
                    // All optional tags start hidden, and the checks below show only the ones that
                    // apply.
                    tvWifi.setVisibility(View.GONE);
                    tvParking.setVisibility(View.GONE);
                    tvRoom.setVisibility(View.GONE);
                    imgRepresent.setVisibility(View.GONE);
                    if (entity.getAttributeTags().equals("1")) {
                        imgRepresent.setVisibility(View.VISIBLE);
                    }
                    if (entity.getLikeFlag().equals("1")) {
                        imgLike.setImageResource(R.mipmap.ic_like_on);
                    } else {
                        imgLike.setImageResource(R.mipmap.ic_like_off);
                    }
                    // The device tags are a comma list; for example "1,3" shows Wi-Fi and room but
                    // keeps parking hidden, and unknown values are ignored.
                    String[] arr2 = entity.getDeviceTags().split(",");
                    for (String tag : arr2) {
                        switch (tag) {
                            case "1":
                                tvWifi.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                tvParking.setVisibility(View.VISIBLE);
                                break;
                            case "3":
                                tvRoom.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    // type "1" is a text comment, otherwise "voiceFile|seconds"
                    if(entity.getCommentBadType().equals("1")){
                        tvCommentBad.setText(entity.getCommentBad());
                        tvCommentBad.setVisibility(View.VISIBLE);
                        llCommentBadPlay.setVisibility(View.GONE);
                    }else{
                        // The first piece is the clip file name, used in onClick; the second is
                        // the length in seconds, so "clip|12" shows "12s" and sets the row width
                        // through VoiceShowTools.
                        String[] arr = entity.getCommentBad().split("\\|");
                        tvCommentBadPlayTime.setText(arr[1] + "s");
                        tvCommentBad.setVisibility(View.GONE);
                        llCommentBadPlay.setVisibility(View.VISIBLE);
                        VoiceShowTools.setLayoutWidth(llCommentBadPlay, doGetDisplayMetrics(), arr[1]);
                    }
                    if(entity.getCommentGoodType().equals("1")){
                        tvCommentGood.setText(entity.getCommentGood());
                        tvCommentGood.setVisibility(View.VISIBLE);
                        llCommentGoodPlay.setVisibility(View.GONE);
                    }else{
                        // Same voiceFile|seconds layout as the bad comment, here for the good
                        // comment row.
                        String[] arr = entity.getCommentGood().split("\\|");
                        tvCommentGoodPlayTime.setText(arr[1] + "s");
                        tvCommentGood.setVisibility(View.GONE);
                        llCommentGoodPlay.setVisibility(View.VISIBLE);
                        VoiceShowTools.setLayoutWidth(llCommentGoodPlay, doGetDisplayMetrics(), arr[1]);
                    }
                    // Empty pieces are skipped, so "a,,b" gives two grid images.
                    List<ImgEntity> listImg = new ArrayList<>();
                    String[] arr3 = entity.getImg().split(",");
                    for (String img : arr3) {
                        if(!TextUtils.isEmpty(img)){
                            listImg.add(new ImgEntity(entity.getCommentId(),img));
                        }
                    }
                    final GridImgAdapter imgAdapter = new GridImgAdapter(mContext, listImg, doGetDisplayImageOptions(), doGetDisplayMetrics());
                    recyclerGrid.setAdapter(imgAdapter);

                    // The grid position matches the index in the pager list because both lists
                    // skip empty pieces in the same way.
                    recyclerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<String> list = new ArrayList<>();
                            // The pager gets the image URLs the grid shows, empty pieces skipped,
                            // plus the tapped position, so it opens on the tapped image.
                            String[] arr2 = entity.getImg().split(",");
                            for(String img : arr2){
                                if(!TextUtils.isEmpty(img)){
                                    list.add(mContext.getResources().getString(R.string.oss_img_prefix) + img);
                                }
                            }
                            Intent intent = new Intent(mContext, ViewPagerActivity.class);
                            intent.putExtra("position", position);
                            intent.putStringArrayListExtra("imgList", list);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });

                    // Replaces the listener set in BindView, so taps on the like button no longer
                    // reach the activity's onClick.
                    imgLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Likes only once: if the flag is already "1" the tap does nothing.
                            if (!entity.getLikeFlag().equals("1")) {
                                entity.setLikeFlag("1");
                                imgLike.setImageResource(R.mipmap.ic_like_on);
                                String s = entity.getLike();
                                // The current user's nickname comes from the local database,
                                // looked up by the stored token.
                                String token = doGetPreferences("Token");
                                User user = DBHelper.getInstance(mContext).getUser(token);
                                // Example: with likers shown as "x", a like from user "y" changes
                                // the text to "x,y"; with no likers it shows just "y".
                                if (TextUtils.isEmpty(s)) {
                                    tvLike.setText(user.getNickname());
                                } else {
                                    tvLike.setText(tvLike.getText() + "," + user.getNickname());
                                }

                                // The flag and the text are updated before the request; a failure
                                // code only shows a toast.
                                mRequestHelper.doLike(entity.getShopId(), entity.getCommentId(),
                                        new onRequestHelperListener() {
                                            @Override
                                            public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

                                            }

                                            @Override
                                            public void onVoidCallback(int intCode, String strMsg) {
                                                if (2 != intCode) {
                                                    doShowToast(strMsg);
                                                }
                                            }

                                            @Override
                                            public void onCallback(int intCode, String strMsg, Object o) {

                                            }
                                        });

                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Releases the player, playing or still preparing, so it plays and reports no more.
     */
    private void StopPlay(){
        if(media != null){
            media.release();
            media = null;
        }
    }

    /**
     * Sets up a fresh player for mPlayUrl and starts loading it; the callbacks then move mPlayFlag
     * forward and redraw the indicators.
     */
    private void Play() {
        // Releasing any earlier player first means switching from one clip to the other stops the
        // first clip.
        StopPlay();
        media = new MediaPlayer();
        try {
            // Any exception from these setup calls is only printed, and no callback is registered,
            // so the flag the caller sets stays as it is.
            media.setDataSource(mPlayUrl);
            media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts the loaded clip and moves a loading flag to its playing flag, 10 to 11
                    // or 20 to 21.
                    mp.start();
                    mPlayFlag ++;
                    ShowVoice();
                }

            });
            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Playback finished, or loading failed (no error listener is set), so all
                    // indicators go back to hidden.
                    mPlayFlag = 0;
                    ShowVoice();
                }
            });
            // Loads in the background, so the screen is not blocked while the clip downloads.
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

    /**
     * The voice rows toggle: a tap on the row that is loading or playing stops it, and any other
     * state starts that row's clip.
     */
    @Override
    public void onClick(View v) {
        // The base class handles its shared views first; this switch then handles the ones of this
        // screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_comment_good_play:
                // The file name before "|" is added to the voice URL prefix to form the clip
                // address.
                String[] arr = entity.getCommentGood().split("\\|");
                mPlayUrl =  getString(R.string.oss_voice_prefix) + arr[0];
                if(mPlayFlag != 20 && mPlayFlag != 21){
                    Play();
                    // The flag is set after Play returns; the prepared callback comes later on the
                    // main thread, so it finds 20 and raises it to 21.
                    mPlayFlag = 20;
                    ShowVoice();
                }else{
                    StopPlay();
                    mPlayFlag = 0;
                    ShowVoice();
                }
                break;
            case R.id.ll_comment_bad_play:
                String[] arr2 = entity.getCommentBad().split("\\|");
                mPlayUrl =  getString(R.string.oss_voice_prefix) + arr2[0];
                // Example: with the good clip playing (flag 21) a tap here starts the bad clip,
                // Play releases the good player, and the flag becomes 10.
                if(mPlayFlag != 10 && mPlayFlag != 11){
                    Play();
                    mPlayFlag = 10;
                    ShowVoice();
                }else{
                    StopPlay();
                    mPlayFlag = 0;
                    ShowVoice();
                }
                break;
            // Creates a new share helper on each tap of the title share button.
            case R.id.img_title_share:
                ShareHelper shareHelper = new ShareHelper(mContext);
                shareHelper.init();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the UMeng share API so share flows started from this screen receive
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The base class cleanup runs first, then the player is released.
        super.onDestroy();
        // Releases the player so the clip does not keep playing after the screen closes.
        StopPlay();
    }
}
