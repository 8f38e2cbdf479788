package com.alratix.aiyov;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alratix.aiyov.tools.RecordHelper;

import java.io.IOException;

/**
 * Hold-to-record screen. Pressing the button starts a recording with a popup, and releasing it or
 * dragging up stops it. The play button streams a fixed sample file.
 */
public class RecordDemoActivity extends BaseActivity {

    private static RecordHelper mRecordHelper;
    private Button btnRecord;
    private Dialog dialog;
    private ImageButton imgPopVoice;
    private TextView tvVoiceStatus;
    private TextView tvVoiceTime;
    private MediaPlayer media;

    /**
     * These fields are static, so the recorder, recording state, elapsed time and playback flag
     * are shared by every instance of this activity; onDestroy ends the recording and playback, so a
     * recreated instance starts from neither. The MAX_TIME and MIN_TIME checks compare against
     * seconds.
     */
    private static int MAX_TIME = 60;
    private static int MIN_TIME = 1;
    private static int RECORD_NO = 0;
    private static int RECORD_ING = 1;
    private static int RECODE_ED = 2;
    private static int RECODE_STATE = 0;
    private static float recodeTime = 0.0f;
    private static double voiceValue = 0.0;
    private static boolean mIsPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_demo);

        tvVoiceStatus = (TextView) findViewById(R.id.tv_voice_status);
        imgPopVoice = (ImageButton) findViewById(R.id.img_pop_voice);
        tvVoiceTime = (TextView) findViewById(R.id.tv_voice_time);

        btnRecord = (Button) findViewById(R.id.btn_record);

        btnRecord.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 开始录音
                        VoiceStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float motionY = motionEvent.getY();
                        // getY() is relative to the button, so this fires once the finger is more
                        // than 100 px above its top edge. It goes through the same stop path as
                        // releasing.
                        if (motionY < -100) {// 当手指向上滑，会cancel
                            VoiceStop();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 这里需要停止录音
                        VoiceStop();
                        break;
                }
                // Returning false lets the Button run its own touch handling. Because a clickable
                // Button consumes ACTION_DOWN, the later MOVE and UP events still reach this
                // listener.
                return false;
            }
        });
    }


    private void VoiceStart() {
        // Ignores a second press while a recording is running. After a stop, the state is
        // RECORD_NO or RECODE_ED, so a new press starts again; if the recorder does not start,
        // it is released and the press records nothing.
        if (RECODE_STATE != RECORD_ING) {
            mRecordHelper = new RecordHelper(mContext);// 按下录音键后才实例化录音
            if (!mRecordHelper.start()) {// 开始录音
                mRecordHelper.stop();
                return;
            }
            RECODE_STATE = RECORD_ING;// 改变录音状态
            showVoiceDialog();
            final RecordHelper helper = mRecordHelper;
            // 开一个线程显示动画
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recodeTime = 0.0f;
                    while (RECODE_STATE == RECORD_ING) {
                        // A MAX_TIME of 0 disables the limit. Past the limit this branch does not
                        // sleep, so it can post several 16 messages before the handler changes the
                        // state.
                        if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                            handler.sendEmptyMessage(16);// 录音超时
                        } else {

                            try {
                                Thread.sleep(200);
                                // A press made during the sleep began a new recording with its
                                // own worker, so this one ends without counting.
                                if (helper != mRecordHelper) {
                                    break;
                                }
                                // Only sleep time is counted. For example, five ticks add up to
                                // about 1.0 s (MIN_TIME), and 300 ticks add up to about 60 s
                                // (MAX_TIME).
                                recodeTime += 0.2;

                                // Rechecks the state because the recording may have been stopped
                                // during the sleep. No amplitude is read after stop().
                                if (RECODE_STATE == RECORD_ING) {
                                    voiceValue = mRecordHelper.getAmplitude();// 获取声音大小
                                    // 修改动画图片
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
     * Only acts while recording, so repeated MOVE and UP events after a stop do nothing. A
     * recording under MIN_TIME resets to RECORD_NO. A longer one stays RECODE_ED and shows its
     * length truncated, so 3.8 s shows 3.
     */
    private void VoiceStop() {
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            mRecordHelper.stop();
            voiceValue = 0.0;
            // 录音时间过短
            if (recodeTime < MIN_TIME) {
                btnRecord.setText("按住录音");
                RECODE_STATE = RECORD_NO;
            }else{
                btnRecord.setText("按住录音");
                // 录音时长
                doShowToast("录音时间：" + (int) recodeTime);
            }
        }

    }

    /**
     * Rebinds imgPopVoice, tvVoiceStatus and tvVoiceTime to the popup's views, replacing the
     * references from onCreate. This runs before the worker starts, so every update from message
     * 17 goes to the popup.
     */
    private void showVoiceDialog() {
        dialog = new Dialog(mContext, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.part_voice_pop);

        imgPopVoice = (ImageButton) dialog.findViewById(R.id.img_pop_voice);
        tvVoiceStatus = (TextView) dialog.findViewById(R.id.tv_voice_status);
        tvVoiceTime = (TextView) dialog.findViewById(R.id.tv_voice_time);
        dialog.show();
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    // Only the first queued timeout acts. Once the state leaves RECORD_ING, later
                    // 16 messages are ignored.
                    if (RECODE_STATE == RECORD_ING) { // 超过最大录音时间
                        RECODE_STATE = RECODE_ED;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mRecordHelper.stop();// 停止录音
                        voiceValue = 0.0;// 声音值
                        // 录音时间过短
                        if (recodeTime < MIN_TIME) {
                            btnRecord.setText("按住录音");
                            RECODE_STATE = RECORD_NO;
                        }else {
                            btnRecord.setText("按住录音");
                            // 录音时长
                            doShowToast("录音时间：" + (int) recodeTime);
                        }
                    }
                    break;
                case 17:
                    btnRecord.setText("正在录音");
                    // Remaining seconds, truncated. For example, recodeTime 12.4 gives (int) 47.6
                    // = 47, shown as "47S".
                    int timeDesc = (int) (MAX_TIME - recodeTime);
                    tvVoiceTime.setText(timeDesc+"S");
                    setDialogImage();
                    break;
                default:
                    break;
            }
        }
    };

    // 录音时显示Dialog图片
    void setDialogImage() {
        // The bands use strict comparisons. A value exactly on a boundary (200, 400, 800 and so
        // on) or at 28000 and above matches no branch, so the previous image stays.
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



    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()){

            case  R.id.btn_play:
                // prepareAsync() fetches the remote file off the UI thread, and playback starts once
                // it is ready. If any exception is caught, mIsPlay stays false, the player is
                // released and the next click tries again.
                if(!mIsPlay){

                    media = new MediaPlayer();
                    try {
                        media.setDataSource("http://media.example/sample-voice.wav");
                        media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                        media.prepareAsync();
                        mIsPlay = true;

                        // Playback ends here, or after a failed preparation: the player is
                        // released, and clearing the flag lets the next click create a fresh one.
                        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if(mIsPlay){
                                    mIsPlay = false;
                                }
                                mediaPlayer.release();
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
                    if(!mIsPlay){
                        media.release();
                    }


                }else{
                    // The flag is cleared and the player released whether or not playback was
                    // still running (or still preparing), so the following click always starts
                    // over.
                    if(media.isPlaying()){
                        media.stop();
                        mIsPlay = false;
                    }else{
                        mIsPlay = false;
                    }
                    media.release();

                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // A recording or playback ends with its screen, so a screen recreated after a rotation
        // starts with neither running and meets no recorder, dialog or player it lacks.
        VoiceStop();
        if (media != null) {
            media.release();
            mIsPlay = false;
        }
        super.onDestroy();
    }
}
