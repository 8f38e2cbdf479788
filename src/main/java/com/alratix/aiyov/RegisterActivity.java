/*
 * Runs a two-step phone registration screen. The mobile number is checked locally, a verification
 * code is requested for it, and typing a 4-character code sends it to the server for checking.
 * Only a reply code of 2 locks the number, hides the code section and shows the password section.
 * Once the password has 6 or more characters and the number still passes the local check,
 * tvRegister replaces tvRegisterEnable, and a click hands mobile, password and code to
 * SetNicknameActivity. When that screen returns RESULT_OK, this one also finishes with RESULT_OK.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.CountDownButtonHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Used for register.
 */
public class RegisterActivity extends BaseActivity {

    private View layoutCaptcha;
    private View layoutPassword;
    private EditText etMobile;
    private EditText etCaptcha;
    private EditText etPassword;
    private TextView tvCaptcha;
    private TextView tvAgreement;
    private TextView tvRegister;
    private TextView tvRegisterEnable;
    private ImageView imgEye;

    private DBHelper mDBHelper;
    private RequestHelper mRequestHelper;

    /**
     * Password visibility state toggled by the eye icon: 0 means masked input, 1 means visible
     * input.
     */
    private int mIsVisible = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        doSetText(R.id.tv_title, R.string.title_activity_register);
        mDBHelper = DBHelper.getInstance(mContext);
        etCaptcha = (EditText) findViewById(R.id.et_captcha);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvCaptcha = (TextView) findViewById(R.id.tv_captcha);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        tvAgreement.setText(Html.fromHtml(getResources().getString(R.string.tip_agreement)));

        imgEye = (ImageView) findViewById(R.id.img_eye);

        tvRegisterEnable = (TextView) findViewById(R.id.btn_register_enable);
        tvRegister = (TextView) findViewById(R.id.btn_register);

        layoutCaptcha = findViewById(R.id.layout_captcha);
        layoutPassword = findViewById(R.id.layout_password);


        // 隐藏密码
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        mRequestHelper = new RequestHelper(mContext);

        etCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check is sent only when the length becomes exactly 4. Disabling the field
                // stops further typing while the request is pending, so a fifth character cannot
                // follow. After a failed check the field is enabled again, and the code must drop
                // below 4 and reach 4 again to send another check.
                if(4==editable.length()){
                    etCaptcha.setEnabled(false);

                    String strMobile = etMobile.getText().toString();
                    // 检查验证码是否正确
                    mRequestHelper.doVerifyCode(strMobile, editable.toString(), new onRequestHelperListener() {
                        @Override
                        public void onCallback(int intCode, String strMsg, Object objData) {

                        }

                        @Override
                        public void onVoidCallback(int intCode, String strMsg) {
                            // Reply code 2 is the only one that moves on, and both branches show
                            // the server message. Disabling the mobile field keeps the checked
                            // number fixed for the register step.
                            if(2 == intCode){
                                doShowToast(strMsg);
                                etMobile.setEnabled(false);
                                // 动画效果
                                Animation hide = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
                                hide.setDuration(1000);
                                // Each animation is attached to its layout before the visibility
                                // change and forced to 1000 ms, so the two transitions run
                                // together.
                                layoutCaptcha.setAnimation(hide);
                                layoutCaptcha.setVisibility(View.GONE);

                                Animation show = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
                                show.setDuration(1000);
                                layoutPassword.setAnimation(show);
                                layoutPassword.setVisibility(View.VISIBLE);
                            }else{
                                doShowToast(strMsg);
                                etCaptcha.setEnabled(true);
                            }
                        }

                        @Override
                        public void onListCallback(int intCode, String strMsg, List listData, String strDefaultSelected, String strResType) {

                        }
                    });
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs on every password edit. If the number is empty or fails doCheckMobile, the
                // method returns without touching the buttons, so they keep their last visibility.
                String strMobile = etMobile.getText().toString();

                // 手机号码检查
                if(TextUtils.isEmpty(strMobile)){
                    return;
                }
                if(!doCheckMobile(strMobile)){

                    return;
                }

                // 判断密码位数
                if(editable.length()>=6){
                    // tvRegisterEnable is shown below 6 characters, and tvRegister, which onClick
                    // handles as btn_register, is shown at 6 or more. For example, typing a 6th
                    // character swaps them, and deleting back to 5 swaps them back.
                    tvRegisterEnable.setVisibility(View.GONE);
                    tvRegister.setVisibility(View.VISIBLE);
                }else{
                    tvRegisterEnable.setVisibility(View.VISIBLE);
                    tvRegister.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_captcha:

                // Uses the same checks as the password watcher, but here each failure shows a
                // toast and no request is made.
                String strMobile = etMobile.getText().toString();
                if(TextUtils.isEmpty(strMobile)){
                    doShowToast(R.string.hint_mobile);
                    break;
                }
                if(!doCheckMobile(strMobile)){
                    doShowToast(R.string.tip_check_mobile);
                    break;
                }

                MobclickAgent.onEvent(mContext,"GET_VERIFY_IN_REGISTER");
                // The countdown on the captcha text starts before the request is sent. It is
                // stopped if the reply code is anything other than 2.
                final CountDownButtonHelper countDownButtonHelper = new CountDownButtonHelper(mContext, tvCaptcha, mContext.getResources()
                    .getString(R.string.get_captcha), 60, 1);
                countDownButtonHelper.start();
                mRequestHelper.doGetVerifyCode(strMobile, 1, new onRequestHelperListener() {
                    @Override
                    public void onCallback(int intCode, String strMsg, Object objData) {

                    }

                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        if(2==intCode){
                            doShowToast(strMsg);
                        }else{
                            doShowToast(strMsg);
                            countDownButtonHelper.stop();
                        }
                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List listData, String strDefaultSelected, String strResType) {

                    }
                });
                break;
            case R.id.img_eye:
                // Each click flips between the masked and visible input types and swaps the eye
                // icon to match.
                if(0==mIsVisible){
                    mIsVisible = 1;
                    imgEye.setImageResource(R.mipmap.ic_eye_on);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    imgEye.setImageResource(R.mipmap.ic_eye_off);
                    mIsVisible = 0;

                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btn_register:

                // No checks are repeated here. The three fields are read as they stand at click
                // time and passed as extras named mobile, password and verifyCode.
                strMobile = etMobile.getText().toString();
                String strPassword = etPassword.getText().toString();
                String strVerifyCode = etCaptcha.getText().toString();

                MobclickAgent.onEvent(mContext,"NEXT_IN_REGISTER");

                Intent intent = new Intent(mContext, SetNicknameActivity.class);
                intent.putExtra("mobile",strMobile);
                intent.putExtra("password", strPassword);
                intent.putExtra("verifyCode", strVerifyCode);
                // Started for a result so that onActivityResult can close this screen when that
                // step reports RESULT_OK.
                startActivityForResult(intent, 0);

                break;

            case R.id.tv_agreement:// 进入协议

                Intent intentProtocolActivity = new Intent(mContext,ProtocolActivity.class);
                startActivity(intentProtocolActivity);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. Any result other than RESULT_OK leaves this screen open with
        // its fields as they were.
        if(RESULT_OK==resultCode){
            setResult(RESULT_OK);
            finish();
        }
    }

}
