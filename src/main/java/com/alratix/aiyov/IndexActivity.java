/*
 * Routes each app launch. With no IsFirstLaunch flag it goes to GuideActivity, and with no saved
 * Token it goes to SplashActivity. Otherwise it asks the server to auto-login: a code of 2 saves
 * the returned token and user and opens MainActivity, and any other code shows the message and
 * falls back to the splash screen. Each Go method finishes this activity, so Back does not return
 * to it. It also holds update helpers: getAppVersionCode, and downApk, which downloads an APK on a
 * background thread, then uses the main-thread handler to hide the loading view and start the
 * installer or to show an error toast.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.alratix.aiyov.bean.MemberEntity;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class IndexActivity extends BaseActivity {
    private RequestHelper mRequestHelper;
    private DBHelper mDBHelper;

    /**
     * Created during field setup on the main thread, so runnables posted from the download thread
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Written by the download thread and later read by installApk, which runs on the main thread
     * after downloadFinish posts.
     */
    private File aiyovApk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        this.mRequestHelper = new RequestHelper(this.mContext);
        this.mDBHelper = DBHelper.getInstance(this.mContext);

        // 是否首次打开，首次打开就跳到引导页
        if (doGetPreferences("IsFirstLaunch").equals("")) {
            GoGuide();
        }
        else {
            // 是否有Token
            if (doGetPreferences("Token").equals("")) {
                GoSplash();
            }
            else {
                // Both values are present, so the saved token is checked with the server before
                // the main screen opens.
                DoAutoLogin();
            }
        }
    }

    private void GoGuide() {
        // 跳转到引导页(首次使用)
        Intent intent = new Intent(this.mContext, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void GoSplash() {
        // 跳转到启动页(不是首次使用)
        Intent intent = new Intent(this.mContext, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void GoMain() {
        // 跳转到主界面
        Intent intent = new Intent(this.mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void DoAutoLogin() {
        this.mRequestHelper.doAutoLogin(new onRequestHelperListener<MemberEntity>() {
            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onCallback(int intCode, String strMsg, MemberEntity item) {
                // Only code 2 counts as success; any other code shows the server's message and
                // sends the user to the splash screen.
                if (2 != intCode) {
                    doShowToast(strMsg);
                    GoSplash();
                }
                else {
                    // The token from the response replaces the stored one, and the user row is
                    // saved with a null first argument and the current time.
                    doSetPreferences("Token", item.getToken());
                    mDBHelper.setUser(new User(null, item.getNickname(), item.getAvatar(), item.getAccount(), item.getToken(), new Date()));
                    GoMain();
                }
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<MemberEntity> items, String strGetType, String strOther) {

            }
        });
    }

    /**
     * Returns 0 when the package lookup throws, because the exception is swallowed.
     */
    public int getAppVersionCode() {
        int versionCode = 0;
        try {
            PackageManager packageManager = this.mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public void downApk(final String downUrl){
        // The loading view is shown on the calling thread; the network and file work below runs on
        // a new thread.
        this.doShowLoading();

        new Thread(){
            @Override
            public void run() {
                try {
                    URL url = new URL(downUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        if (inputStream != null) {
                            // The file goes to Aiyov/AiyovApk.apk under the external storage root,
                            // and each download overwrites the one before.
                            File file = new File(Environment.getExternalStorageDirectory(), "Aiyov");

                            if (!file.exists()) {
                                file.mkdir();
                            }

                            aiyovApk = new File(file, "AiyovApk.apk");
                            FileOutputStream fos = new FileOutputStream(aiyovApk);
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            while ((ch = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, ch);
                            }
                            fos.close();
                            fos.flush();
                        }
                        inputStream.close();
                    }
                    else {
                        // A status other than 200 becomes an exception, so it takes the same toast
                        // path as a network failure.
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    downloadFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error UI is posted to the main thread because this catch runs on the
                    // download thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            doHideLoading();
                            doShowToast(R.string.tip_update_error);
                        }
                    });
                }
            }
        }.start();
    }

    public void downloadFinish() {
        // Posted to the handler because downApk calls this from its background thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                doHideLoading();
                installApk();
            }
        });
    }

    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type on a file Uri lets the system hand the download to the package
        // installer.
        intent.setDataAndType(Uri.fromFile(aiyovApk), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
