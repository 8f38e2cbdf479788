/*
 * Entry screen for a visitor without a session. If the local database holds a stored user, it
 * opens LoginWithAccountActivity and finishes before any layout is set. Otherwise it shows the
 * splash layout and puts a LoginPopFragment into the popup container. Cancel in the fragment hides
 * the container and tapping tv_splash_login reveals it again, so llPopContainer is the state both
 * paths share.
 */
package com.alratix.aiyov;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alratix.aiyov.db.DBHelper;

/**
 * 启动页：未登录用户的入口。本地存有账号时转到 LoginWithAccountActivity，否则显示登录选项
 * （LoginPopFragment：登录、注册、找回密码；它的结果自己打开 MainActivity 并关闭本页）。
 */
public class SplashActivity extends BaseActivity {
    private LinearLayout llPopContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored account is shown by the login-with-account screen.
        if (DBHelper.getInstance(mContext).getStoredUser() != null) {
            Intent intent = new Intent(mContext, LoginWithAccountActivity.class);
            startActivity(intent);
            // finish plus return keep the splash off the back stack and skip the setup below,
            // which would look up views in a layout that was never set.
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        doSetText(R.id.tv_title, R.string.app_name);
        doHide(findViewById(R.id.img_title_back));
        llPopContainer = (LinearLayout) findViewById(R.id.ll_pop_container);
        // While the choices are open the screen under them takes no touches.
        doDispatchTouch(R.id.ll_pop_container);

        LoginPopFragment loginPopFragment = new LoginPopFragment();
        // Cancel only hides the choices; tv_splash_login shows them again.
        loginPopFragment.setFragmentClickListener(new LoginPopFragment.onFragmentClickListener() {
            @Override
            public void onCancelClick() {
                doHide(llPopContainer);
            }
        });
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace swaps out any fragment already in ll_pop_fragment, and commit runs the
        // transaction asynchronously, after onCreate returns.
        transaction.replace(R.id.ll_pop_fragment, loginPopFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class still sees every click; only tv_splash_login
        // is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_splash_login:
                doShow(llPopContainer);
                break;
        }
    }
}
