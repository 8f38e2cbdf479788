package com.alratix.aiyov;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Base of the app's screens: the title bar's back button, toasts, texts, the loading dialog,
 * confirm and alert dialogs, the SharedPreferences file "data" (where RequestHelper reads the
 * token), the mobile number check, image options, and the local files and object keys that the
 * OSS uploads use.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /** Longest side of the JPEG copy that doGetThumbNail writes. */
    private static final int THUMB_MAX_SIDE = 1280;
    private static final int THUMB_QUALITY = 80;
    /** Keeps object keys made in the same millisecond apart. */
    private static final AtomicInteger sKeySequence = new AtomicInteger();

    /** The activity itself, set before subclass code in onCreate runs. */
    protected Context mContext;

    private SweetAlertDialog mLoadingDialog;
    private DisplayImageOptions mDisplayImageOptions;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        doHideLoading();
        super.onDestroy();
    }

    /**
     * The title bar's back button closes the screen. The close is posted, so a subclass that
     * handles the same id after super.onClick (and may set a result and finish itself) goes
     * first; the posted close then does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_title_back) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
    }

    // 提示 ###########################################################################################
    public void doShowToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void doShowToast(String msg) {
        Toast.makeText(this, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public void doSetText(int viewId, int resId) {
        ((TextView) findViewById(viewId)).setText(resId);
    }

    public void doSetText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /** Shows the progress dialog; a second call while it shows does nothing. */
    public void doShowLoading() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            mLoadingDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorOrange));
            mLoadingDialog.setTitleText("加载中...");
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void doHideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A confirm dialog: the message as title, a cancel button that only closes it, and a confirm
     * button whose listener gets the dialog (and closes it itself).
     */
    public void doShowConfirm(int msgRes, SweetAlertDialog.OnSweetClickListener confirmListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(msgRes))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.sure2))
                .setConfirmClickListener(confirmListener);
        dialog.showCancelButton(true);
        dialog.show();
    }

    /**
     * A confirm dialog with title, content and both button texts. The confirm button calls
     * confirmListener, the cancel button cancelListener, each with the dialog.
     */
    public void doShowConfirm(int titleRes, int contentRes, int cancelTextRes, int confirmTextRes,
                              SweetAlertDialog.OnSweetClickListener confirmListener,
                              SweetAlertDialog.OnSweetClickListener cancelListener) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(titleRes))
                .setContentText(getString(contentRes))
                .setCancelText(getString(cancelTextRes))
                .setConfirmText(getString(confirmTextRes))
                .setConfirmClickListener(confirmListener)
                .setCancelClickListener(cancelListener);
        dialog.showCancelButton(true);
        dialog.show();
    }

    /** A message with one button that closes it. */
    public void doShowAlert(int msgRes) {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(msgRes))
                .setConfirmText(getString(R.string.sure2))
                .show();
    }

    // 控件 ###########################################################################################
    public void doShow(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void doHide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /** The view consumes every touch that reaches it, so nothing under it (an open popup's cover) gets one. */
    public void doDispatchTouch(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    // 缓存 ###########################################################################################
    /** The value stored under key in "data", or "" when there is none. */
    public String doGetPreferences(String key) {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public void doSetPreferences(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    // 工具 ###########################################################################################
    /** An 11-digit mobile number that starts with 1. */
    public boolean doCheckMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public DisplayMetrics doGetDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public DisplayImageOptions doGetDisplayImageOptions() {
        if (mDisplayImageOptions == null) {
            mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.img_default)
                    .showImageForEmptyUri(R.mipmap.img_default)
                    .showImageOnFail(R.mipmap.img_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return mDisplayImageOptions;
    }

    /** The URL of an object in the picture bucket. */
    public String doBindOSSImgPath(String objectName) {
        return getString(R.string.oss_img_prefix) + objectName;
    }

    /**
     * For a picture to upload: {object key, path of a scaled-down JPEG copy in the cache dir}.
     * When the picture can't be decoded, [1] is the picture's own path.
     */
    public String[] doGetThumbNail(String localPath, String mobile) {
        String key = doMakeObjectKey(mobile, ".jpg");
        String path = localPath;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longest / sampleSize > THUMB_MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        if (bitmap != null) {
            File file = new File(getCacheDir(), key);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, THUMB_QUALITY, out)) {
                    path = file.getAbsolutePath();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bitmap.recycle();
            }
        }
        return new String[]{key, path};
    }

    /** For a voice file to upload: {object key with the file's extension, the file's own path}. */
    public String[] doGetVoiceNail(String localPath, String mobile) {
        String ext = "";
        String name = new File(localPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            ext = name.substring(dot);
        }
        return new String[]{doMakeObjectKey(mobile, ext), localPath};
    }

    /** mobile_time_sequence + ext: unique per user and time, e.g. 13800000000_1500000000000_7.jpg */
    private String doMakeObjectKey(String mobile, String ext) {
        return mobile + "_" + System.currentTimeMillis() + "_" + sKeySequence.incrementAndGet() + ext;
    }
}
