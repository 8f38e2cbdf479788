/*
 * A shop-review screen: the user picks a score and then a personality tag in a two-step popup,
 * toggles three facility tags, and gives a good and a bad comment as typed text or as a
 * press-to-talk voice clip, with up to nine pictures attached. Each clip and picture is uploaded
 * on its own background thread through one OSS client, and every result is posted to the handler
 * on the UI thread, which keeps the pending-picture counter, the uploaded names and the
 * voice-ready flags. The send button reads that shared state and refuses to submit until the
 * uploads it needs are finished. It then joins names and tags into comma-separated strings for
 * RequestHelper.doAddComment. onCreate must load the user's mobile and build the views before any
 * upload, because uploads name their objects from the mobile and report into views and fields that
 * initView sets up.
 */
package com.alratix.aiyov;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alratix.aiyov.bean.CommentSubmitEntity;
import com.alratix.aiyov.bean.StoreTagEntity;
import com.alratix.aiyov.control.MyGridView;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.OSSHelper;
import com.alratix.aiyov.tools.OnOssListener;
import com.alratix.aiyov.tools.RecordHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Uses BaseActivity's mContext and its do* helpers for toasts, loading, confirm dialogs,
 * preferences and upload names, and passes every view click to super.onClick before handling its
 * own ids.
 */
public class CommentActivity extends BaseActivity {

    //控件
    private TextView tvCommit;

    private TextView tvRate;
    private CommentRateFragment commentRateFragment;
    private CommentTagFragment commentTagFragment;

    private TextView tvTag;
    private MyGridView gridView;
    /**
     * Marker value stored in imageList for the add-picture cell. The view binder, the item click,
     * the removal loop and the re-append all find it with equals, so it must never equal a real
     * file path.
     */
    private String addBtnStr = "drawable://" + R.mipmap.add_pic;

    private TextView tvWifi;
    private TextView tvParking;
    private TextView tvRoom;

    private EditText etGood;
    private EditText etBad;
    private Button btnBadSetModeKeyboard;
    private Button btnBadSetModeVoice;
    private View btnBadPressToSpeak;
    private View layoutBadEdittext;
    private Button btnGoodSetModeKeyboard;
    private Button btnGoodSetModeVoice;
    private View btnGoodPressToSpeak;
    private View layoutGoodEdittext;


    private TextView tvVoiceStatus;
    private ImageButton imgPopVoice;
    private TextView tvVoiceTime;

    //三个Linearlayout 回退使用
    private LinearLayout llPopContainer;
    private LinearLayout llPopFragment;
    private LinearLayout llPopOut;

    //上一个界面传过来的店铺信息
    private String shopId;
    private String shopName;
    private String shopType;

    //提交评论的参数
    private String mobile;
    /**
     * Only the first character of the text chosen in the rate fragment; a rate text starting with
     * 4 gives the score "4".
     */
    private String strScore;//等级
    private int commentGoodType;//好评语音为2，文字为1
    private String commentGood;//好评
    private int commentBadType;//差评语音为2，文字为1
    private String commentBad;//差评
    private String strImgAddress;//图片，以,分隔
    /**
     * Holds the tag's display text, not its id, and is null until a tag is picked, in which case
     * null is what gets submitted.
     */
    private String attributeTag;//个性标签
    private String deviceTags;//设备标签


    /**
     * Backing list of the picture grid; each map has the single key "itemImage" holding either a
     * local file path or addBtnStr. When the add cell is present it is always the last entry, so
     * grid positions of pictures match their index in imgAddressList.
     */
    private ArrayList<HashMap<String,String>> imageList;
    private SimpleAdapter simpleAdapter;

    /**
     * All three facility flags start true, so every facility tag is submitted unless the user taps
     * it off; deviceTags is built from them only at submit time.
     */
    private boolean isFreeWifiSelected = true;
    private boolean isFreeParkingSelected = true;
    private boolean isRoomSelected = true;

    private LinearLayout layoutGoodVoiceInputContainer;
    private LinearLayout layoutBadVoiceInputContainer;
    private LinearLayout layoutGoodVoicePlay;
    private LinearLayout layoutBadVoicePlay;
    private RelativeLayout layoutGoodVoicePlayContainer;
    private RelativeLayout layoutBadVoicePlayContainer;
    private TextView tvGoodVoiceLength;
    private TextView tvBadVoiceLength;


    private Dialog dialog;

    private static int MAX_TIME = 60; // 最长录制时间，单位秒，0为无时间限制
    private static int MIN_TIME = 1; // 最短录制时间，单位秒

    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECODE_ED = 2; // 完成录音

    /**
     * Static, so it is shared by the UI thread and the recording thread and outlives this
     * instance; it moves from RECORD_NO to RECORD_ING on start and to RECODE_ED on stop, returning
     * to RECORD_NO only for a too-short clip or in onDestroy.
     */
    private static int RECODE_STATE = 0; // 录音的状态

    /**
     * Advanced by 0.2 every 200 ms on the recording thread and read on the UI thread for the
     * countdown, the minimum-length check and the clip length.
     */
    private static float recodeTime = 0.0f; // 录音的时间
    private static double voiceValue = 0.0; // 麦克风获取的音量值

    /**
     * One flag for both clips, so while either clip is playing a tap on either play area stops the
     * current one rather than starting the other.
     */
    private static boolean playState = false; // 播放状态

    /**
     * 0 for the good comment, 1 for the bad one; each touch listener sets it on every event, and
     * the recording thread's handler and setVoiceLength read this field rather than a parameter.
     */
    private int type;
    /**
     * The one player shared by both clips; a new instance is created for each playback and
     * released when playback ends or is stopped.
     */
    private MediaPlayer media;
    /**
     * Static and replaced for each recording; the recording thread compares its captured helper
     * with this field to detect that a newer recording has started.
     */
    private static RecordHelper mRecordHelper;

    private InputMethodManager manager;
    private DBHelper mDBHelper;
    private RequestHelper mRequestHelper;

    /**
     * Non-null only while a recorded good clip is kept; submit sends the voice when it is set and
     * falls back to the text field when it is null.
     */
    private String goodVoicePath;
    private String badVoicePath;

    //语音上传阿里云的部分
    private OSS oss;
    /**
     * Request code for the picture viewer; onActivityResult branches on the result code, not on
     * this value.
     */
    public static final int START_VIEW_PAGER_ACTIVITY_REQUEST_CODE = 50;
    /**
     * Result code the viewer returns after a picture is deleted; its "imgList" extra then replaces
     * the whole picture set.
     */
    public static final int ON_ACTIVITY_RESULT_VIEW_PAGER_DELETE = 51;

    //正在上传的图片数
    private int waitingForUploadImgCount;
    //上传完毕的图片名称
    private ArrayList<String> preCommitImgTagList = new ArrayList<>();
    //图片上传的轮次，查看大图删除图片后加一；之前轮次的上传结果不再计入
    private int uploadImgRound;
    //好评上传完毕的语音
    private String preCommitGoodVoicePath;
    //差评上传完毕的语音
    private String preCommitBadVoicePath;

    //好评语音是否上传完毕
    private boolean isGoodVoiceUploaded;
    //差评语音是否上传完毕
    private boolean isBadVoiceUploaded;

    //语音时间
    private int goodVoiceLength;
    private int badVoiceLength;

    /**
     * Collects upload results on the UI thread. what 0 is one finished image (arg1 its upload
     * round, obj its name, or null when the upload failed), 1 the good-comment voice, 2 the
     * bad-comment voice; uploadVoice passes its type (1 or 2) straight through as what, so these
     * codes must stay in step. Submit only goes ahead once waitingForUploadImgCount is back to 0
     * and each recorded voice has its flag set here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Results of an older round are dropped before touching the counter, because a
                    // delete in the viewer reset the counter for the new round. Example: three
                    // uploads are running in round 0, the user deletes one, the counter becomes 2
                    // in round 1, and a late round-0 success changes nothing.
                    if (msg.arg1 != uploadImgRound) {
                        break;
                    }
                    // Counted down once per image message of the current round, whether obj
                    // carries a name or is null after a failure.
                    waitingForUploadImgCount--;
                    if (msg.obj != null) {
                        preCommitImgTagList.add(String.valueOf(msg.obj));
                    }
                    break;
                case 1:
                    // Voice messages carry no round, so the most recent result to arrive sets the
                    // object name that submit will send.
                    preCommitGoodVoicePath =String.valueOf(msg.obj);
                    isGoodVoiceUploaded = true;
                    break;
                case 2 :
                    preCommitBadVoicePath=String.valueOf(msg.obj);
                    isBadVoiceUploaded = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // The user is looked up by the token saved in preferences; mobile is later passed to
        // doGetVoiceNail and doGetThumbNail for every upload.
        mDBHelper = DBHelper.getInstance(mContext);
        String token = doGetPreferences("Token");
        User user = mDBHelper.getUser(token);
        mobile = user.getMobile();

        // ShopID is sent with the comment, ShopType selects which tags BindData requests, and
        // ShopName becomes the title.
        shopId = getIntent().getStringExtra("ShopID");
        shopType = getIntent().getStringExtra("ShopType");
        shopName = getIntent().getStringExtra("ShopName");


        // initView must run before BindData, which fills commentTagFragment and uses
        // mRequestHelper, both created there.
        initView();
        BindData();
        // The OSS client is created last; uploads only start after the user records or picks
        // pictures, so oss is set by then.
        bindOSS();
    }

    private void initView() {
        llPopContainer = (LinearLayout) findViewById(R.id.ll_pop_container);
        llPopFragment = (LinearLayout) findViewById(R.id.ll_pop_fragment);
        llPopOut = (LinearLayout) findViewById(R.id.ll_pop_out);
        doDispatchTouch(R.id.ll_pop_container);

        mRequestHelper = new RequestHelper(mContext);

        doSetText(R.id.tv_title, shopName);

        tvCommit = (TextView) findViewById(R.id.tv_send_comment);

        //评分标签
        tvRate = (TextView) findViewById(R.id.tv_rate);
        tvTag = (TextView) findViewById(R.id.tv_tag);

        tvWifi = (TextView) findViewById(R.id.tv_wifi);
        tvParking = (TextView) findViewById(R.id.tv_parking);
        tvRoom = (TextView) findViewById(R.id.tv_room);

        // Opens the popup on the rate fragment; it is committed further down, after both fragment
        // callbacks are set.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        commentRateFragment = new CommentRateFragment();
        commentTagFragment = new CommentTagFragment();

        commentRateFragment.setOnFragmentCallback(new CommentRateFragment.onFragmentCallback() {
            @Override
            public void onClick(String strRate) {
                tvRate.setVisibility(View.VISIBLE);
                tvRate.setText(strRate);
                // Keeps the full text on screen but only its first character as the submitted
                // score.
                strScore = strRate.substring(0, 1);

                //跳转到选择标签界面
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Second step of the popup: the tag fragment replaces the rate fragment in the
                // same container.
                transaction.replace(R.id.ll_pop_fragment, commentTagFragment);
                transaction.commit();
            }
        });

        commentTagFragment.setOnFragmentCallback(new CommentTagFragment.onFragmentCallback() {
            @Override
            public void onClick(int tagId,String strTag) {
                // Picking a tag closes the popup through doHide on its three layouts and shows the
                // tag's text.
                doHide(llPopContainer,llPopFragment,llPopOut);
                tvTag.setText(strTag);
                attributeTag = strTag;
            }
        });

        transaction.replace(R.id.ll_pop_fragment, commentRateFragment);
        transaction.commit();

        //语音控件初始化
        tvVoiceStatus = (TextView) findViewById(R.id.tv_voice_status);
        imgPopVoice = (ImageButton) findViewById(R.id.img_pop_voice);
        tvVoiceTime = (TextView) findViewById(R.id.tv_voice_time);

        etGood = (EditText) findViewById(R.id.et_comment_good_edittext);
        etBad = (EditText) findViewById(R.id.et_comment_bad_edittext);
        btnGoodSetModeKeyboard = (Button) findViewById(R.id.btn_comment_good_set_mode_keyboard);
        btnBadSetModeKeyboard = (Button) findViewById(R.id.btn_comment_bad_set_mode_keyboard);
        layoutGoodEdittext = findViewById(R.id.layout_comment_good_edittext_layout);
        layoutBadEdittext = findViewById(R.id.layout_comment_bad_edittext_layout);
        btnGoodSetModeVoice = (Button) findViewById(R.id.btn_comment_good_set_mode_voice);
        btnBadSetModeVoice = (Button) findViewById(R.id.btn_comment_bad_set_mode_voice);
        btnGoodPressToSpeak = findViewById(R.id.btn_comment_good_press_to_speak);
        btnBadPressToSpeak = findViewById(R.id.btn_comment_bad_press_to_speak);
        tvGoodVoiceLength = (TextView) findViewById(R.id.tv_comment_good_voice_length);
        tvBadVoiceLength = (TextView) findViewById(R.id.tv_comment_bad_voice_length);
        layoutGoodVoicePlay = (LinearLayout) findViewById(R.id.layout_comment_good_play);
        layoutBadVoicePlay = (LinearLayout) findViewById(R.id.layout_comment_bad_play);
        layoutGoodVoicePlayContainer = (RelativeLayout) findViewById(R.id.layout_comment_good_play_container);
        layoutBadVoicePlayContainer = (RelativeLayout) findViewById(R.id.layout_comment_bad_play_container);
        layoutGoodVoiceInputContainer = (LinearLayout) findViewById(R.id.layout_comment_good_input_container);
        layoutBadVoiceInputContainer = (LinearLayout) findViewById(R.id.layout_comment_bad_input_container);

        layoutGoodEdittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
        layoutBadEdittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
        btnGoodPressToSpeak.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The type is written on every touch event so the shared recording code knows
                // which comment the clip belongs to; returning true keeps MOVE and UP events
                // coming to this button.
                type = 0;
                switch (event.getAction()) {
            /* 按下 */
                    case MotionEvent.ACTION_DOWN:
                        VoiceStart();
                        break;
            /* 放开 */
                    case MotionEvent.ACTION_UP:
                        VoiceStop(type);
                        break;
            /* 上滑放弃 */
                    case MotionEvent.ACTION_MOVE:
                        // getY is relative to the button, so a drag more than 100 pixels above its
                        // top edge ends the recording through the same VoiceStop as a release;
                        // later MOVE events find the state no longer RECORD_ING and do nothing.
                        if (event.getY() < -100) {
                            VoiceStop(type);
                        }
                        break;
            /* 手势取消 */
                    case MotionEvent.ACTION_CANCEL:
                        VoiceStop(type);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        etGood.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the input bar background between its active and normal drawables as focus
                // enters or leaves the field.
                if (hasFocus)
                    layoutGoodEdittext.setBackgroundResource(R.drawable.input_bar_bg_active);
                else
                    layoutGoodEdittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
            }
        });

        etGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a field that already has focus causes no focus change, so the click
                // also sets the active background.
                layoutGoodEdittext.setBackgroundResource(R.drawable.input_bar_bg_active);
            }
        });

        btnBadPressToSpeak.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                type = 1;
                switch (event.getAction()) {
                    /* 按下 */
                    case MotionEvent.ACTION_DOWN:
                        VoiceStart();
                        break;
                /* 放开 */
                    case MotionEvent.ACTION_UP:
                        VoiceStop(type);
                        break;
                /* 上滑放弃 */
                    case MotionEvent.ACTION_MOVE:
                        if (event.getY() < -100) {
                            VoiceStop(type);
                        }
                        break;
                /* 手势取消 */
                    case MotionEvent.ACTION_CANCEL:
                        VoiceStop(type);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        etBad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    layoutBadEdittext.setBackgroundResource(R.drawable.input_bar_bg_active);
                else
                    layoutBadEdittext.setBackgroundResource(R.drawable.input_bar_bg_normal);
            }
        });

        etBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutBadEdittext.setBackgroundResource(R.drawable.input_bar_bg_active);
            }
        });

        // 获取输入法管理器的实例
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 设置主窗口的软键盘显示方式：始终隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The grid starts with only the add cell.
        gridView = (MyGridView) findViewById(R.id.gridview_comment);
        imageList = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("itemImage", addBtnStr);
        imageList.add(map);
        // SimpleAdapter binds the "itemImage" value to the img_grid view, and the binder below
        // decides how that string becomes an image.
        simpleAdapter = new SimpleAdapter(this, imageList, R.layout.item_grid_multi_img, new String[]{"itemImage"}, new int[]{R.id.img_grid});
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean rtnBln = false;
                // Returns true only when it sets a String on an ImageView itself; false lets
                // SimpleAdapter use its default binding.
                if ((view instanceof ImageView) & (data instanceof String)){
                    ImageView iv = (ImageView) view;
                    String str = (String) data;
                    // The marker shows the add_pic resource; any other string is a local path
                    // decoded to a full bitmap on the UI thread, and an IOException such as a
                    // missing file is only logged, leaving the cell's image unset.
                    if(str.equals(addBtnStr)){
                        iv.setImageResource(R.mipmap.add_pic);
                    }else {
                        try {
                            FileInputStream fis = new FileInputStream(str);
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            fis.close();
                            iv.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    rtnBln = true;
                }
                return rtnBln;
            }
        });
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add cell allows 10 minus the list size, and the size includes the
                // add cell: three pictures give size 4, so six more may be chosen, for a total of
                // nine.
                if(imageList.get(position).get("itemImage").equals(addBtnStr)){
                    chosePic(10-imageList.size());
                }else{
                    // Rebuilds the path list without the marker; since the add cell is last, the
                    // tapped position is the same index in this list.
                    imgAddressList.clear();
                    for(int i=0;i<imageList.size();i++){
                        HashMap<String,String> map = imageList.get(i);
                        if(!(map.get("itemImage").equals(addBtnStr))){
                            imgAddressList.add(map.get("itemImage"));
                        }
                    }
                    Intent intent = new Intent(CommentActivity.this,ViewPagerActivity.class);
                    intent.putExtra("position",position);
                    intent.putStringArrayListExtra("imgList",imgAddressList);
                    intent.putExtra("showDelete",true);
                    intent.putExtra("isLocalImg",true);
                    // The viewer answers with ON_ACTIVITY_RESULT_VIEW_PAGER_DELETE when pictures
                    // were deleted, which onActivityResult handles.
                    startActivityForResult(intent,START_VIEW_PAGER_ACTIVITY_REQUEST_CODE);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });
    }

    private void BindData() {
        doShowLoading();
        // Loads the tags for this shop type into the tag fragment; only the list callback is used.
        mRequestHelper.getStoreTags("1", shopType, new onRequestHelperListener<StoreTagEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {

            }

            @Override
            public void onCallback(int intCode, String strMsg, StoreTagEntity entity) {

            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<StoreTagEntity> list, String strGetType, String strOther) {
                doHideLoading();
                // Any code other than 2 shows the message and closes the screen, so the tag step
                // is never shown without a loaded tag list.
                if(2 != intCode) {
                    doShowToast(strMsg);
                    finish();
                } else {
                    commentTagFragment.setTags(list);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_wifi:
                // Each facility toggle flips its flag and swaps text colour and top icon, gray for
                // off and orange with the selected icon for on.
                if(isFreeWifiSelected){
                    isFreeWifiSelected = false;
                    tvWifi.setTextColor(getResources().getColor(R.color.colorGray));
                    Drawable drawable = getResources().getDrawable(R.mipmap.free_wifi);
                    tvWifi.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
                }else{
                    isFreeWifiSelected = true;
                    tvWifi.setTextColor(getResources().getColor(R.color.colorOrange));
                    Drawable drawable = getResources().getDrawable(R.mipmap.free_wifi_selected);
                    tvWifi.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
                }
                break;
            case R.id.tv_parking:
                if(isFreeParkingSelected){
                    isFreeParkingSelected = false;
                    tvParking.setTextColor(getResources().getColor(R.color.colorGray));
                    Drawable drawable = getResources().getDrawable(R.mipmap.free_parking);
                    tvParking.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
                }else{
                    isFreeParkingSelected = true;
                    tvParking.setTextColor(getResources().getColor(R.color.colorOrange));
                    Drawable drawable = getResources().getDrawable(R.mipmap.free_parking_selected);
                    tvParking.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
                }
                break;
            case R.id.tv_room:
                if(isRoomSelected){
                    isRoomSelected = false;
                    tvRoom.setTextColor(getResources().getColor(R.color.colorGray));
                    Drawable drawable = getResources().getDrawable(R.mipmap.have_room);
                    tvRoom.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
                }else{
                    isRoomSelected = true;
                    tvRoom.setTextColor(getResources().getColor(R.color.colorOrange));
                    Drawable drawable = getResources().getDrawable(R.mipmap.have_room_selected);
                    tvRoom.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
                }
                break;
            case R.id.layout_comment_good_play:
                // prepare is synchronous, so a playback problem surfaces as one of the caught
                // exceptions and playState stays false.
                if(!playState){
                    media = new MediaPlayer();
                    File file = new File(goodVoicePath);
                    try {
                        media.setDataSource(file.getAbsolutePath());
                        media.prepare();
                        media.start();
                        playState = true;

                        // Resets playState and releases the player when the clip ends on its own,
                        // so the next tap plays again with a fresh one instead of trying to stop.
                        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if(playState) {
                                    playState = false;
                                }
                                mp.release();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    // A second tap stops the clip if it is still playing and releases the player;
                    // the next tap builds a new one.
                    if(media.isPlaying()){
                        media.stop();
                        playState = false;
                    }else{
                        playState = false;
                    }
                    media.release();
                }
                break;
            case R.id.img_comment_good_delete:
                // Deleting a clip shows the input row again and nulls the path, so submit falls
                // back to the typed text.
                layoutGoodVoiceInputContainer.setVisibility(View.VISIBLE);
                layoutGoodVoicePlayContainer.setVisibility(View.GONE);
                goodVoicePath = null;
                break;
            case R.id.layout_comment_bad_play:
                if(!playState){
                    media = new MediaPlayer();
                    File file = new File(badVoicePath);
                    try {
                        media.setDataSource(file.getAbsolutePath());
                        media.prepare();
                        media.start();
                        playState = true;

                        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if(playState) {
                                    playState = false;
                                }
                                mp.release();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    if(media.isPlaying()){
                        media.stop();
                        playState = false;
                    }else{
                        playState = false;
                    }
                    media.release();
                }
                break;
            case R.id.img_comment_bad_delete:
                layoutBadVoiceInputContainer.setVisibility(View.VISIBLE);
                layoutBadVoicePlayContainer.setVisibility(View.GONE);
                badVoicePath = null;
                break;
            case R.id.tv_send_comment:
                //deviceTags
                StringBuffer stringBuffer = new StringBuffer("");
                // Facility tags are joined as ids followed by commas and the last comma is cut:
                // all three on gives "1,2,3", only parking gives "2", none gives "".
                if(isFreeWifiSelected) {
                    stringBuffer.append("1");
                    stringBuffer.append(",");
                }
                if(isFreeParkingSelected){
                    stringBuffer.append("2");
                    stringBuffer.append(",");
                }
                if(isRoomSelected){
                    stringBuffer.append("3");
                    stringBuffer.append(",");
                }
                deviceTags = "";
                if (stringBuffer.length() > 0) {
                    //去除最后一项的","号
                    deviceTags = stringBuffer.substring(0, stringBuffer.length() - 1);
                }

                // A recorded clip takes precedence over typed text and may only be sent once its
                // upload has finished; it is sent as the object name, a bar and its length in
                // seconds, for example a 12-second clip becomes the name followed by "|12".
                if(goodVoicePath != null){
                    commentGoodType = 2;
                    if(!isGoodVoiceUploaded){
                        doShowToast(R.string.comment_voice_upload_not_finished);
                        return;
                    }else{
                        commentGood = preCommitGoodVoicePath + "|" + String.valueOf(goodVoiceLength);
                    }
                }else{
                    String goodInputStr = etGood.getText().toString();
                    if (TextUtils.isEmpty(goodInputStr)) {
                        doShowToast(R.string.good_comment_not_finished);
                        return;
                    }
                    commentGoodType = 1;
                    commentGood = goodInputStr;
                }

                // The bad comment follows the same rule as the good one: a clip wins over text,
                // and with neither, submit stops with a toast.
                if(badVoicePath != null){
                    commentBadType = 2;
                    if(!isBadVoiceUploaded){
                        doShowToast(R.string.comment_voice_upload_not_finished);
                        return;
                    }else{
                        commentBad = preCommitBadVoicePath + "|" + String.valueOf(badVoiceLength);
                    }
                }else{
                    String badInputStr = etBad.getText().toString();
                    if (TextUtils.isEmpty(badInputStr)) {
                        doShowToast(R.string.bad_comment_not_finished);
                        return;
                    }
                    commentBadType = 1;
                    commentBad = badInputStr;
                }


                // Checked after both comments, so comment problems are reported first; failed
                // images have already been counted down, so this waits only for uploads still
                // running.
                if(waitingForUploadImgCount!=0){
                    doShowToast(R.string.comment_img_upload_not_finished);
                    return;
                }

                //image
                //如果没有图片，预提交list不会增加 img也为空
                StringBuffer preStringBuffer = new StringBuffer("");
                //将预提交的地址结合起来
                for(int i = 0;i < preCommitImgTagList.size();i++){
                    // Joins the uploaded object names in arrival order, so two names a and b
                    // become "a,b", and no images give "".
                    preStringBuffer.append(preCommitImgTagList.get(i));
                    preStringBuffer.append(",");
                }
                strImgAddress = "";
                if (preStringBuffer.length() > 0) {
                    //去除最后一项的","号
                    strImgAddress = preStringBuffer.substring(0, preStringBuffer.length() - 1);
                }


                doShowLoading();
                // Arguments are sent in this order: shop, score, good type and content, bad type
                // and content, images, attribute tag and device tags.
                mRequestHelper.doAddComment(shopId, strScore, String.valueOf(commentGoodType), commentGood, String.valueOf(commentBadType), commentBad, strImgAddress, attributeTag, deviceTags, new onRequestHelperListener<CommentSubmitEntity>() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {

                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, CommentSubmitEntity entity) {

                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List<CommentSubmitEntity> list, String strGetType, String strOther) {
                        doHideLoading();
                        // Code 2 means success; any other code only shows the message and leaves
                        // the form as it is, so the user can submit again.
                        if(2 != intCode) {
                            doShowToast(strMsg);
                        } else {
                            // Both dialog buttons set RESULT_OK and close the screen; the invite
                            // button first opens InviteContactsActivity with the comment id from
                            // the first entry of the returned list.
                            doShowConfirm(R.string.tip_commit_successful,R.string.tip_invite,R.string.tip_not_invite_now, R.string.tip_invite_now,new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    Intent intent = new Intent(mContext, InviteContactsActivity.class);
                                    intent.putExtra("commentID",list.get(0).getCommentId());
                                    startActivity(intent);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            },new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


    private void hideKeyboard() {
        // 隐藏软键盘
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // Hides the keyboard only when some view has focus, since its window token is needed
            // for the call.
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 切换到语音输入
     *
     * @param view
     */
    public void setModeVoiceGood(View view) {
        // The tapped button is the voice-mode button; it is hidden in favour of the keyboard-mode
        // button while the text bar is swapped for the press-to-speak button.
        hideKeyboard();
        layoutGoodEdittext.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        btnGoodSetModeKeyboard.setVisibility(View.VISIBLE);
        btnGoodPressToSpeak.setVisibility(View.VISIBLE);
    }

    public void setModeKeyboardGood(View view) {
        // Reverses setModeVoiceGood and focuses the field; any text typed earlier stays in it.
        layoutGoodEdittext.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        btnGoodSetModeVoice.setVisibility(View.VISIBLE);
        etGood.requestFocus();
        btnGoodPressToSpeak.setVisibility(View.GONE);
    }

    public void setModeVoiceBad(View view) {
        // Same switch as setModeVoiceGood, applied to the bad-comment row.
        hideKeyboard();
        layoutBadEdittext.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        btnBadSetModeKeyboard.setVisibility(View.VISIBLE);
        btnBadPressToSpeak.setVisibility(View.VISIBLE);
    }

    public void setModeKeyboardBad(View view) {
        // Same switch as setModeKeyboardGood, applied to the bad-comment row.
        layoutBadEdittext.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        btnBadSetModeVoice.setVisibility(View.VISIBLE);
        etBad.requestFocus();
        btnBadPressToSpeak.setVisibility(View.GONE);
    }


    private void showVoiceDialog() {
        // A new full-screen, untitled dialog is built for every recording.
        dialog = new Dialog(mContext, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.part_voice_pop);

        // These fields now point at the dialog's views instead of the ones found in initView, so
        // the countdown, level image and status text update inside the dialog.
        imgPopVoice = (ImageButton) dialog.findViewById(R.id.img_pop_voice);
        tvVoiceStatus = (TextView) dialog.findViewById(R.id.tv_voice_status);
        tvVoiceTime = (TextView) dialog.findViewById(R.id.tv_voice_time);

        dialog.show();
    }

    void setDialogImage() {

        // Maps the sampled amplitude to one of thirteen level frames, for example 1000 gives frame
        // 04. A value exactly on a bound such as 400.0, or 28000 and above, matches no branch and
        // leaves the current frame.
        if (voiceValue < 200.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_01);

        } else if (voiceValue > 200.0 && voiceValue < 400) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_02);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_03);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_04);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_05);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_08);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_09);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_10);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_11);
        } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_12);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            imgPopVoice.setImageResource(R.mipmap.record_animate_13);
        }
    }

    /**
     * 开始录制
     */
    private void VoiceStart() {
        // Starting again while already recording is ignored; the recorder is created fresh for
        // each recording, and one that does not start is released and records nothing.
        if (RECODE_STATE != RECORD_ING) {
            // 显示对话框
            mRecordHelper = new RecordHelper(mContext);
            // When start fails the helper is stopped and the state stays unchanged, so the next
            // press simply tries again with a new helper.
            if (!mRecordHelper.start()) {
                mRecordHelper.stop();
                return;
            }
            // The state must be RECORD_ING before the thread starts, or its loop would exit at
            // once.
            RECODE_STATE = RECORD_ING;
            showVoiceDialog();
            // Captured so the thread can tell whether it still belongs to the current recording.
            final RecordHelper helper = mRecordHelper;
            // 开启一个线程进行录制
            new Thread(new Runnable() {
                // Created while the Runnable is constructed on the UI thread, so its messages are
                // handled on the main looper and may touch views.
                Handler handler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        switch (msg.what) {
                            // Message 16 is the time limit: it stops the recording just as
                            // VoiceStop does, using the type field of the last touch.
                            case 16:
                                if (RECODE_STATE == RECORD_ING) {
                                    RECODE_STATE = RECODE_ED;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    mRecordHelper.stop();
                                    voiceValue = 0.0;
                                    // 录制大于1秒才进行评论添加
                                    if (recodeTime < MIN_TIME) {
                                        tvVoiceStatus.setText("\u8bf4\u8bdd\u65f6\u95f4\u592a\u77ed");
                                        RECODE_STATE = RECORD_NO;

                                    } else {
                                        // Stores the clip path for the comment whose button was
                                        // last touched, then setVoiceLength sizes the clip row and
                                        // starts the upload.
                                        if(type==0){
                                            goodVoicePath = mRecordHelper.getPath();
                                        }else{
                                            badVoicePath = mRecordHelper.getPath();
                                        }
                                        setVoiceLength((int) recodeTime);
                                    }
                                }
                                break;
                            case 17:
                                // Shows the seconds left, truncated; at 12.4 seconds recorded, 60
                                // minus 12.4 is 47.6, shown as 47S.
                                float temp = MAX_TIME - recodeTime;
                                tvVoiceTime.setText((int) temp + "S");
                                setDialogImage();
                                break;
                            default:
                                break;
                        }
                    }
                };

                @Override
                public void run() {
                    // The count restarts for every recording thread.
                    recodeTime = 0.0f;
                    while (RECODE_STATE == RECORD_ING) {
                        // Once MAX_TIME is reached, message 16 is sent on each pass with no sleep
                        // until the UI thread handles one and leaves RECORD_ING; later copies find
                        // the state changed and do nothing.
                        if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                            handler.sendEmptyMessage(16);
                        } else {
                            try {
                                Thread.sleep(200);
                                // A press made during the sleep began a new recording with its
                                // own thread, so this one ends without counting.
                                if (helper != mRecordHelper) {
                                    break;
                                }
                                // Five ticks make about one second, which is what the MIN_TIME
                                // check compares against.
                                recodeTime += 0.2;
                                if (RECODE_STATE == RECORD_ING) {
                                    // The amplitude is read on this thread and written to a static
                                    // field that setDialogImage reads on the UI thread.
                                    voiceValue = mRecordHelper.getAmplitude();
                                    handler.sendEmptyMessage(17);

                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 停止录制
     */
    private void VoiceStop(int type) {
        // Acts only while recording, so repeated UP, CANCEL or MOVE events after the stop are
        // ignored.
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Stopping the helper comes before getPath is read below.
            mRecordHelper.stop();
            voiceValue = 0.0;
            // 录制大于1秒才进行评论添加
            if (recodeTime < MIN_TIME) {
                // Recordings shorter than MIN_TIME are dropped; no path is stored, the voice stays
                // unset and the input row stays visible.
                RECODE_STATE = RECORD_NO;
            } else {
                if(type==0){
                    goodVoicePath = mRecordHelper.getPath();
                }else{
                    badVoicePath = mRecordHelper.getPath();
                }
                // The length is cut to whole seconds, so 7.8 seconds is stored and shown as 7.
                setVoiceLength((int) recodeTime);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A recording or playback ends with its screen, so a screen recreated after a rotation
        // starts with neither running and meets no recorder, dialog or player it lacks. The
        // unfinished recording is dropped.
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECORD_NO;
            dialog.dismiss();
            mRecordHelper.stop();
        }
        // media is only set by a play tap, so it is null if nothing was ever played.
        if (media != null) {
            media.release();
            playState = false;
        }
        super.onDestroy();
    }

    private void setVoiceLength(int voiceLength) {
        // The clip row's width grows with length: up to 20 seconds a sixth of the screen width, up
        // to 40 a quarter, up to 60 a half. On a 1080-pixel screen a 30-second clip is 270 pixels
        // wide.
        int width = doGetDisplayMetrics().widthPixels;
        int minWidth = 0;
        if(voiceLength<=20){
            minWidth = width/6;
        }else if(voiceLength>20&&voiceLength<=40){
            minWidth = width/4;
        }else if(voiceLength>40&&voiceLength<=60){
            minWidth = width/2;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Chooses the row from the type field, which the callers' type parameter always equals
        // because the touch listener passes the field itself.
        if(type == 0) {
            layoutGoodVoicePlay.setLayoutParams(params);
            tvGoodVoiceLength.setText((int) recodeTime + "'");
            layoutGoodVoiceInputContainer.setVisibility(View.GONE);
            layoutGoodVoicePlayContainer.setVisibility(View.VISIBLE);
            // The ready flag is cleared before the upload starts, so submit waits for this clip
            // and not for an earlier one.
            isGoodVoiceUploaded = false;
            goodVoiceLength = voiceLength;
            uploadVoice(goodVoicePath,1);
        }else{
            layoutBadVoicePlay.setLayoutParams(params);
            tvBadVoiceLength.setText((int) recodeTime + "'");
            layoutBadVoiceInputContainer.setVisibility(View.GONE);
            layoutBadVoicePlayContainer.setVisibility(View.VISIBLE);
            isBadVoiceUploaded = false;
            badVoiceLength = voiceLength;
            uploadVoice(badVoicePath,2);
        }
    }

    /**
     * Uploads one voice file; type 1 or 2 becomes the handler's what. onFailure tells the user and,
     * if this is still the recorded voice, clears it as its delete button does, so it can be
     * recorded again.
     */
    private void uploadVoice(final String voicePath,final int type){
        // The two values from doGetVoiceNail are handed to OSSHelper unchanged.
        final String[] arr = doGetVoiceNail(voicePath, mobile);
        // The upload is started from a new thread, and both callbacks reach the UI thread only
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上传语音
                OSSHelper ossHelper = new OSSHelper(oss, getString(R.string.bucket_voice), arr[0], arr[1], new OnOssListener() {
                    @Override
                    public void onSuccess(String ObjectName) {
                        Message msg = new Message();
                        // The voice type 1 or 2 becomes the handler code directly, so good and bad
                        // results land in different cases.
                        msg.what = type;
                        msg.obj = ObjectName;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {

                    }

                    @Override
                    public void onFailure(String error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failure for a clip that has since been deleted or re-recorded
                                // no longer matches the current path, so it is ignored.
                                if (voicePath.equals(type == 1 ? goodVoicePath : badVoicePath)) {
                                    doShowToast(R.string.comment_voice_upload_failed);
                                    onClick(findViewById(type == 1 ? R.id.img_comment_good_delete : R.id.img_comment_bad_delete));
                                }
                            }
                        });
                    }
                });
                // Starts the asynchronous put; the listener above receives the outcome.
                ossHelper.asyncPutObjectFromLocalFile();
            }
        }).start();
    }

    ////////////////////////////////////////chose picture///////////////////////////////////////
    private ArrayList<String> imgAddressList =  new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 333 is the result code of the picture selector; the request code 40 from chosePic is not
        // checked.
        if(resultCode==333) {
            ArrayList<String> paths = intent.getStringArrayListExtra("select_result");
            // The counter is raised before any thread starts, so a submit in the meantime already
            // sees these uploads as pending.
            waitingForUploadImgCount += paths.size();
            // Captures the round current at selection time; a later delete in the viewer advances
            // it and makes these results stale.
            final int round = uploadImgRound;
            for (int i = 0; i < paths.size(); i++) {
                // The grid shows arr[1], the same value handed to OSSHelper, rather than the path
                // returned by the selector.
                final String[] arr = doGetThumbNail(paths.get(i), mobile);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OSSHelper ossHelper = new OSSHelper(oss, getString(R.string.bucket_img), arr[0], arr[1], new OnOssListener() {
                            @Override
                            public void onSuccess(String ObjectName) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.arg1 = round;
                                msg.obj = ObjectName;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {

                            }

                            @Override
                            public void onFailure(String error) {
                                // A failed image upload is counted down by the handler too, with
                                // no name added, so the counter still reaches 0 and submit
                                // proceeds without that image in strImgAddress.
                                handler.sendMessage(handler.obtainMessage(0, round, 0));
                            }
                        });
                        ossHelper.asyncPutObjectFromLocalFile();
                    }
                }).start();
                HashMap<String, String> map = new HashMap<>();
                map.put("itemImage", arr[1]);
                imageList.add(map);
            }
            // Removes the add cell so it can be appended again after the new pictures and stay
            // last.
            for(int i=0;i<imageList.size();i++){
                if((imageList.get(i).get("itemImage")).equals(addBtnStr)){
                    imageList.remove(i);
                }
            }
            // The add cell comes back only while there are fewer than nine pictures, so nine
            // pictures fill the grid.
            if(imageList.size()<9){
                HashMap<String, String> map = new HashMap<>();
                map.put("itemImage", addBtnStr);
                imageList.add(map);
            }
            // A new adapter with the same binding is built over the updated list and set on the
            // grid.
            simpleAdapter = new SimpleAdapter(this, imageList, R.layout.item_grid_multi_img, new String[]{"itemImage"}, new int[]{R.id.img_grid});
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean rtnBln = false;
                    if ((view instanceof ImageView) & (data instanceof String)) {
                        ImageView iv = (ImageView) view;
                        String str = (String) data;
                        if (str.equals(addBtnStr)) {
                            iv.setImageResource(R.mipmap.add_pic);
                        } else {
                            try {
                                FileInputStream fis = new FileInputStream(str);
                                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                fis.close();
                                iv.setImageBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        rtnBln = true;
                    }
                    return rtnBln;
                }
            });
            gridView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
        }else if(resultCode == ON_ACTIVITY_RESULT_VIEW_PAGER_DELETE){
            // After a delete in the viewer, the returned list becomes the whole picture set;
            // earlier uploaded names are dropped and every remaining image is uploaded again, so
            // the counter is set to the full count. A new round makes the handler ignore the
            // uploads of earlier rounds that are still running.
            imageList.clear();
            // Previously uploaded names are cleared because every remaining picture is uploaded
            // again below.
            preCommitImgTagList.clear();
            // The viewer's list holds the same local paths the grid was showing, so these are
            // passed through doGetThumbNail again.
            imgAddressList = intent.getStringArrayListExtra("imgList");
            waitingForUploadImgCount = imgAddressList.size();
            // The round is advanced before capture, so only results of this batch count from now
            // on.
            final int round = ++uploadImgRound;
            for(int i=0;i<imgAddressList.size();i++){
                final String[] arr = doGetThumbNail(imgAddressList.get(i), mobile);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OSSHelper ossHelper = new OSSHelper(oss, getString(R.string.bucket_img), arr[0], arr[1], new OnOssListener() {
                            @Override
                            public void onSuccess(String ObjectName) {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.arg1 = round;
                                msg.obj = ObjectName;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize) {

                            }

                            @Override
                            public void onFailure(String error) {
                                handler.sendMessage(handler.obtainMessage(0, round, 0));
                            }
                        });
                        ossHelper.asyncPutObjectFromLocalFile();
                    }
                }).start();
                HashMap<String,String> map = new HashMap<>();
                // The grid keeps the viewer's path itself here, unlike the selector branch, which
                // shows arr[1].
                map.put("itemImage", imgAddressList.get(i));
                imageList.add(map);
            }
            // As after selection, the add cell is appended last only while fewer than nine
            // pictures remain.
            if(imageList.size()<9) {
                HashMap<String,String> map = new HashMap<>();
                map.put("itemImage", addBtnStr);
                imageList.add(map);
            }
            simpleAdapter = new SimpleAdapter(this,imageList,R.layout.item_grid_multi_img,new String[] {"itemImage"},new int[] {R.id.img_grid});
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean rtnBln = false;
                    if((view instanceof ImageView) & (data instanceof String)){
                        ImageView iv = (ImageView) view;
                        String str = (String) data;
                        if(str.equals(addBtnStr)){
                            iv.setImageResource(R.mipmap.add_pic);
                        }else {
                            try {
                                FileInputStream fis = new FileInputStream(str);
                                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                fis.close();
                                iv.setImageBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        rtnBln = true;
                    }
                    return rtnBln;
                }
            });
            gridView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
        }
        // The base class receives every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * num is how many more pictures the grid can take; the selector returns with result code 333.
     */
    private void chosePic(int num){
        Intent intent = new Intent(CommentActivity.this,MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", num);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 40);
    }

    private void bindOSS() {
        // Builds the credential provider from two string resources.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(getString(R.string.access_key_id), getString(R.string.access_key_secret));
        //初始化OSS
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // 打开调试日志
        OSSLog.enableLog();
        // One client for the whole screen, shared by every upload thread.
        oss = new OSSClient(getApplicationContext(),getString(R.string.endpoint), credentialProvider, conf);  // 初始化oss
    }
}
