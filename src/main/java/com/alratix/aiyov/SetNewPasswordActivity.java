/*
 * Lets the user enter a new password twice and submit it through doFindPassword, along with the
 * mobile number from the launching intent. One text watcher on both fields shows the active submit
 * button, in place of a placeholder, once each field holds at least six characters. Eye icons
 * switch each field between masked and visible text. On result code 2, a change-password launch
 * clears the stored Token and the local user and opens SplashActivity; both flows then finish with
 * RESULT_OK, while other codes only show the server message.
 */
package com.alratix.aiyov;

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

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.List;

/**
 * 最后一级重写密码界面
 * 重写密码提交成功
 *      修改密码进入本页，提交成功后直接跳转登录界面注销此账号。
 *      忘记密码进入本页，提交成功后回到忘记登录界面注销本页。
 */
public class SetNewPasswordActivity extends BaseActivity {

    // 界面控件
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView tvSetPasswordEnable;
    /**
     * tvSetPassword is the clickable submit handled in onClick; tvSetPasswordEnable is shown in
     * its place while either field is too short.
     */
    private TextView tvSetPassword;
    private ImageView imgEye;
    private ImageView imgEyeConfirm;

    private DBHelper mDBHelper;

    private RequestHelper mRequestHelper;

    // 是否修改密码，默认不是修改密码
    private boolean isChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_new_password);

        // 初始化标题
        doSetText(R.id.tv_title, R.string.title_activity_set_password);

        // 获得是否修改密码
        isChangePassword = getIntent().getBooleanExtra("isChangePassword", false);

        // 获得控件
        // password
        etPassword = (EditText) findViewById(R.id.et_password);

        // confirm_password
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);

        // 完成设置密码
        tvSetPasswordEnable = (TextView) findViewById(R.id.btn_set_password_enable);
        // 完成设置密码
        tvSetPassword = (TextView) findViewById(R.id.btn_set_password);

        // 眼睛图标
        imgEye = (ImageView) findViewById(R.id.img_eye);
        imgEyeConfirm = (ImageView) findViewById(R.id.img_eye_confirm);

        mRequestHelper = new RequestHelper(mContext);

        mDBHelper = DBHelper.getInstance(mContext);

        // 两次输入的密码均不少于6位时才可提交
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Both fields are watched, so the button swap is recomputed on edits to either.
            @Override
            public void afterTextChanged(Editable s) {
                String strPassword = etPassword.getText().toString();
                // Both lengths must reach six, e.g. "abc123" and "abcde" give 6 and 5, so the
                // placeholder stays until the confirm field gets one more character.
                if (etConfirmPassword.length() >= 6 && strPassword.length() >= 6) {
                    // 完成设置密码
                    tvSetPasswordEnable.setVisibility(View.GONE);
                    tvSetPassword.setVisibility(View.VISIBLE);
                } else {
                    // 完成设置密码
                    tvSetPasswordEnable.setVisibility(View.VISIBLE);
                    tvSetPassword.setVisibility(View.GONE);
                }
            }
        };
        // The same watcher instance serves both fields, so editing either one re-evaluates the
        // button swap using both lengths.
        etConfirmPassword.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);

    }

    /**
     * RESULT_OK lets the calling screen's result handler see that the password was saved.
     */
    private void DoFinish() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 0 means the field is masked and 1 means it is shown; each flag changes only when its own eye
     * icon is clicked.
     */
    private int mIsVisible = 0;
    private int mIsConfirmVisible = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_eye:
                if (mIsVisible == 0) {
                    mIsVisible = 1;
                    // Input type and icon change together, so the icon always shows the current
                    // masking state.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgEye.setImageResource(R.mipmap.ic_eye_on);
                } else {
                    mIsVisible = 0;
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgEye.setImageResource(R.mipmap.ic_eye_off);
                }
                break;
            case R.id.img_eye_confirm:
                if (mIsConfirmVisible == 0) {
                    mIsConfirmVisible = 1;
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgEyeConfirm.setImageResource(R.mipmap.ic_eye_on);
                } else {
                    mIsConfirmVisible = 0;
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgEyeConfirm.setImageResource(R.mipmap.ic_eye_off);
                }
                break;

            case R.id.btn_set_password:
                // 确认修改密码
                String strPassword = etPassword.getText().toString();
                String strConfirmPassword = etConfirmPassword.getText().toString();

                // Checks run in this order: empty password, empty confirm, too short, mismatch.
                // Each failure shows a toast and breaks before the loading dialog appears, so no
                // request is sent.
                if (TextUtils.isEmpty(strPassword)) {
                    doShowToast(R.string.hint_password);
                    break;
                }

                if (TextUtils.isEmpty(strConfirmPassword)) {
                    doShowToast(R.string.hint_repassword);
                    break;
                }

                // Same 6-character minimum as the watcher, checked again here.
                if (strPassword.length() < 6 || strConfirmPassword.length() < 6) {
                    doShowToast(R.string.hint_password);
                    break;
                }

                // Comparison is exact and case-sensitive, so "Abc123" and "abc123" are rejected
                // with the mismatch tip.
                if (!strPassword.equals(strConfirmPassword)) {
                    doShowToast(R.string.tip_compare_password);
                    break;
                }

                // 不管是修改密码还是忘记密码，都是需要去找回密码的
                doShowLoading();

                // The mobile number is read from the intent at click time and passed on unchecked.
                String strMobile = getIntent().getStringExtra("mobile");
                mRequestHelper.doFindPassword(strMobile, strPassword, new onRequestHelperListener() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        doHideLoading();
                        // Only code 2 counts as success here; any other code shows the server
                        // message and leaves the page open for another try.
                        if (2 != intCode) {
                            doShowToast(strMsg);
                        } else {
                            doShowToast(strMsg);
                            // 修改密码成功，跳转到登录界面，需要把当前用户的token清空，把当前用户的信息同时清空。
                            if (isChangePassword) {
                                // Clearing the Token and deleting the local user before
                                // SplashActivity starts means no logged-in user remains for the
                                // next screen.
                                doSetPreferences("Token", "");

                                DBHelper dbHelper = DBHelper.getInstance(mContext);
                                dbHelper.deleteUser();

                                // 用户已清空，由启动页提供登录
                                Intent intent = new Intent(mContext, SplashActivity.class);
                                startActivity(intent);
                            }
                            // In both flows the page finishes after a success, and only after any
                            // SplashActivity launch.
                            DoFinish();
                        }
                    }

                    // This request reports only through onVoidCallback, so the list and object
                    // callbacks are left empty.
                    @Override
                    public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, Object object) {

                    }
                });

                break;
        }
    }
}
