/*
 * Signs a user in with a mobile number and password. On success it stores the returned token in
 * preferences and the profile in the local database, then returns RESULT_OK to its caller. One
 * TextWatcher on both fields swaps between an inactive and an active login button. Tapping the
 * active one checks the mobile and sends the request. The register and find-password screens open
 * for result; only a successful registration (request 2) also ends this screen as logged in.
 */
package com.alratix.aiyov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratix.aiyov.bean.MemberEntity;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.Date;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private EditText etPassword,etMobile;
    private TextView tvLogin, tvLoginEnable;

    private int mIsVisible = 0;
    private ImageView imgEye;
    private DBHelper mDBHelper;    // 数据库访问接口
    private RequestHelper mRequestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etPassword = (EditText) findViewById(R.id.et_password);
        etMobile = (EditText) findViewById(R.id.et_mobile);  // 手机号

        tvLogin = (TextView) findViewById(R.id.btn_login);
        tvLoginEnable = (TextView) findViewById(R.id.btn_login_enable);

        imgEye = (ImageView) findViewById(R.id.img_eye); // eye显示/隐藏密码

        mRequestHelper = new RequestHelper(mContext); // 网络服务
        mDBHelper = DBHelper.getInstance(mContext);  // 数据库接口

        doSetText(R.id.tv_title, R.string.login); // 设置标题
        // The password starts masked, which matches mIsVisible being 0.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); //密码，密码不可见
        etPassword.addTextChangedListener(textWatcher);
        etMobile.addTextChangedListener(textWatcher);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_eye:
                //密码显示和隐藏，0: 隐藏 1: 显示
                if (mIsVisible == 0) {
                    mIsVisible = 1;
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 密码可见
                    imgEye.setImageResource(R.mipmap.ic_eye_on);
                } else {
                    mIsVisible = 0;
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgEye.setImageResource(R.mipmap.ic_eye_off);
                }
                break;
            case R.id.btn_login:
                String strMobile = etMobile.getText().toString();
                String strPassword = etPassword.getText().toString();
                // Only the mobile number is validated before sending; the password is sent as
                // typed.
                if (TextUtils.isEmpty(strMobile)) {
                    doShowToast(R.string.hint_mobile);
                    break;
                }

                if (!doCheckMobile(strMobile)) {
                    doShowToast(R.string.tip_check_mobile);
                    break;
                }

                doShowLoading();
                mRequestHelper.doLogin(strMobile, strPassword, new onRequestHelperListener<MemberEntity>() {
                    public void onVoidCallback(int intCode, String strMsg) {
                    }

                    public void onCallback(int intCode, String strMsg, MemberEntity memberEntity) {
                        doHideLoading();
                        // Code 2 means success: the token is saved under "Token" and a user row is
                        // stored with a null id and the current time, before the screen returns
                        // OK.
                        if (2 != intCode) {
                            doShowToast(strMsg);
                        } else {
                            doShowToast(strMsg);
                            doSetPreferences("Token", memberEntity.getToken()); // 把token放进缓存中
                            mDBHelper.setUser(new User(null, memberEntity.getNickname(), memberEntity.getAvatar(), memberEntity.getAccount(), memberEntity.getToken(), new Date())); //缓存用户数据
                            DoFinish(); // 返回登录成功结果
                        }
                    }

                    public void onListCallback(int intCode, String strMsg, List<MemberEntity> list, String strGetType, String strOther) {
                    }
                });
                break;
            case R.id.tv_rigister_in_login:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                // Request code 2 is the one onActivityResult treats as logged in; the
                // find-password result (1) is not acted on here.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_forget_password:

                Intent intentPass = new Intent(mContext, FindPasswordActivity.class);
                startActivityForResult(intentPass, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功即已登录，同登录成功一样返回
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            DoFinish();
        }
    }

    /**
     * RESULT_OK is what callers such as the login popup use to continue into the app.
     */
    private void DoFinish() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Attached to both fields, so the buttons are re-evaluated whichever is typed last. With an
        // empty or invalid mobile, button visibility stays as it was. Six or more password
        // characters show the active login button.
        public void afterTextChanged(Editable s) {
            String strMobile = etMobile.getText().toString();
            if (!TextUtils.isEmpty(strMobile) && doCheckMobile(strMobile)) {
                // Six or more password characters are required to reveal the active login button.
                if (etPassword.length() >= 6) {
                    tvLoginEnable.setVisibility(View.GONE);
                    tvLogin.setVisibility(View.VISIBLE);
                } else {
                    tvLoginEnable.setVisibility(View.VISIBLE);
                    tvLogin.setVisibility(View.GONE);
                }
            }
        }
    };
}
