package com.alratix.aiyov.tools;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.alratix.aiyov.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records from the microphone into one AMR-NB file whose path is fixed when the helper is built.
 */
public class RecordHelper {

    //录音参数
    private static int SAMPLE_RATE_IN_HZ = 8000;

    private Context mContext;
    /**
     * Once stop() releases the recorder it cannot be used again, so each recording needs a new
     * helper.
     */
    private final MediaRecorder recorder = new MediaRecorder();
    private final String path;

    public RecordHelper(Context context) {
        this.mContext = context;
        path = sanitizePath() ;
    }

    /**
     * 文件地址
     *
     * @return
     */
    private String sanitizePath() {
        // A timestamp down to milliseconds keeps names distinct even for helpers created within
        // the same second.
        SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmssSSS");//设置日期格式
        String date = yyyyMMddHHmmss.format(new Date(System.currentTimeMillis()));//时间
        String path = date ;
        // A timestamp has no slash or dot, so both checks always apply and the result is "/" +
        // timestamp + ".amr".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.contains(".")) {
            path += ".amr";
        }

        // If storage is not mounted, the directory part is empty and the path hangs off the root.
        return getVoiceFilePath() + path;
    }

    public String getPath(){
        return this.path ;
    }

    private String getVoiceFilePath() {
        String mVoiceFilePath = "" ;
        // The folder is external storage root / app_name / Voice, and it is created here if
        // missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String voicePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + mContext.getResources().getString(R.string.app_name) + File.separator + "Voice" ;
            File voicePathFile = new File(voicePath) ;

            if(!voicePathFile.exists()){
                voicePathFile.mkdirs() ;
            }

            mVoiceFilePath =  voicePathFile.getAbsolutePath() ;

        }

        return mVoiceFilePath ;
    }


    /**
     * Returns whether the recording runs. When it does not, the caller has no recording and still
     * calls stop() to release the recorder.
     */
    public boolean start() {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            //请插入SD卡
            return false;
        }

        // Mount state and folder are checked again, since either may have changed after
        // construction.
        File directory = new File(path).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            //缓存路径创建异常
            return false;
        }

        try {
            //开始录音
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (RuntimeException e) {
            // start() throws a RuntimeException when the microphone cannot be had, e.g. another app
            // holds it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void stop() {
        try {
            // stop() throws a RuntimeException when no valid audio was captured or the recording
            // never started, and it is caught below; the recorder is released either way.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
        }
    }

    public double getAmplitude() {
        if (recorder != null)
            return (recorder.getMaxAmplitude());
        else
            return 0;

    }
}
