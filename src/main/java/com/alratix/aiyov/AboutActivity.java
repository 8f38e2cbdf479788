/*
 * Shows the app's name and installed version on the about screen, and opens the feedback screen
 * when its feedback text is tapped.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们：应用名称、版本号，以及意见反馈入口。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        doSetText(R.id.tv_title, R.string.title_activity_about);
        doSetText(R.id.tv_app_name, R.string.app_name);

        String strVersion = "";
        try {
            strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName can be null, and a failed lookup of the app's own package leaves the empty
        // default, so the version text then shows an empty version.
        doSetText(R.id.tv_version, getString(R.string.format_version, strVersion == null ? "" : strVersion));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_feedback:
                Intent intent = new Intent(mContext, FeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }
}
