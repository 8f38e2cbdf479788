/*
 * Verifies that the signed-in user controls their phone before a password change. The number comes
 * from the local user record and is shown masked; a verification code is sent to it, and the
 * server must confirm the code. Typing at least four characters swaps the disabled next button for
 * the active one. Tapping it checks the code and, on success, opens SetNewPasswordActivity for a
 * result. When that screen returns RESULT_OK, this one also finishes with RESULT_OK, so success
 * passes back to whoever opened it; only response code 2 moves the flow forward.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.CountDownButtonHelper;

import java.util.List;

// 修改密码, 手机验证码验证
public class ChangePasswordActivity extends BaseActivity {
    private boolean isChangePassword;
    private DBHelper mDBHelper;

    // 网络请求类
    private RequestHelper mRequestHelper;
    /**
     * Full mobile number of the current user, set once in onCreate and sent with both the code
     * request and the code check, while only the masked form is displayed.
     */
    private String phoneNum;

    // 获取验证码
    private TextView tvCaptcha;
    private EditText etCaptcha;

    // 手机号
    private TextView tvPhoneNum;

    // 下一步
    private TextView tvNext;
    /**
     * Disabled-looking twin of tvNext; exactly one of the two is visible at a time, switched by
     * the text watcher below.
     */
    private TextView tvNextEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // 设置标题
        this.doSetText(R.id.tv_title, R.string.title_activity_change_password);

        // 判断是否修改密码
        this.isChangePassword = getIntent().getBooleanExtra("isChangePassword", false);


        // 网络请求类
        this.mRequestHelper = new RequestHelper(mContext);

        // SQLite数据库操作类
        this.mDBHelper = DBHelper.getInstance(mContext);

        this.tvPhoneNum = (TextView) findViewById(R.id.tv_bind_phone_num);
        this.etCaptcha = (EditText) findViewById(R.id.et_captcha);
        this.tvCaptcha = (TextView) findViewById(R.id.tv_captcha);
        this.tvNext = (TextView) findViewById(R.id.btn_change_password_next);
        this.tvNextEnable = (TextView) findViewById(R.id.btn_change_password_next_enable);

        // 绑定手机号
        User tmpUser = mDBHelper.getUser(doGetPreferences("Token"));
        // The user is looked up by the token stored in preferences, so a saved record for the
        // signed-in user is needed here.
        this.phoneNum = tmpUser.getMobile();
        // Keeps the first three characters and everything from the eighth on, hiding characters
        // four to seven; 12345678901 becomes 123****8901. The number needs at least seven
        // characters for these substrings.
        String maskNumber = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length());
        tvPhoneNum.setText(maskNumber);

        // 监听输入情况
        etCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four or more characters make the active next button visible; deleting below four
                // hides it again.
                if (s.length() >= 4) {
                    tvNextEnable.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                } else {
                    tvNextEnable.setVisibility(View.VISIBLE);
                    tvNext.setVisibility(View.GONE);
                }
            }
        });
    }

    // 返回码
    private void DoFinish() {
        setResult(RESULT_OK);
        finish();
    }

    // 设置密码成功
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only SetNewPasswordActivity is started for a result here, so the request code is not
        // checked; any other result code leaves this screen open.
        if(resultCode == RESULT_OK) {
            DoFinish();
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_captcha:
                // 获取验证码
                final CountDownButtonHelper countDownButtonHelper = new CountDownButtonHelper(
                        mContext, tvCaptcha, mContext.getResources().getString(R.string.get_captcha), 60, 1);
                // The countdown starts before the request is sent, so the button is locked right
                // away.
                countDownButtonHelper.start();
                mRequestHelper.doGetVerifyCode(phoneNum,2, new onRequestHelperListener() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        // On any code other than 2 the countdown is stopped so the user can ask
                        // for a new code at once; on code 2 it keeps running.
                        if(2 != intCode) {
                            doShowToast(strMsg);
                            countDownButtonHelper.stop();
                        } else {
                            doShowToast(strMsg);
                        }
                    }

                    @Override
                    public void onCallback(int i, String s, Object o) {

                    }

                    @Override
                    public void onListCallback(int i, String s, List list, String s1, String s2) {

                    }
                });
                break;
            case R.id.btn_change_password_next:
                // 校验验证码
                final String strVerifyCode = etCaptcha.getText().toString();
                // The loading indicator is hidden in the callback on both outcomes.
                doShowLoading();
                mRequestHelper.doVerifyCode(phoneNum, strVerifyCode, new onRequestHelperListener() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        doHideLoading();
                        if(2 != intCode) {
                            doShowToast(strMsg);
                        } else {
                            Intent intent = new Intent(mContext, SetNewPasswordActivity.class);
                            intent.putExtra("mobile", phoneNum);
                            // The next screen gets the full number and a flag marking this as a
                            // password change; request code 0 is what onActivityResult later
                            // receives.
                            intent.putExtra("isChangePassword", true);
                            startActivityForResult(intent, 0);
                        }
                    }

                    @Override
                    public void onCallback(int i, String s, Object o) {

                    }

                    @Override
                    public void onListCallback(int i, String s, List list, String s1, String s2) {

                    }
                });
                break;
        }
    }
}
