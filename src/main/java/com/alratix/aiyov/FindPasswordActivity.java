/*
 * Runs the first step of password recovery. The user enters a mobile number and requests a
 * verification code with type 2. Once the server accepts the entered code, a second screen opens
 * to set the new password. The next button only appears when the number passes doCheckMobile and
 * the code has at least 4 characters. When that second screen returns RESULT_OK, this screen also
 * finishes with RESULT_OK, so the whole flow closes.
 */
package com.alratix.aiyov;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.alratix.aiyov.tools.CountDownButtonHelper;

import java.util.List;

public class FindPasswordActivity extends BaseActivity {

    /**
     * Shared by both requests, the code request and the code check; it is built in onCreate before
     * any click can use it.
     */
    private RequestHelper mRequestHelper;

    //控件
    private EditText etMobile,etCaptcha;
    /**
     * tvNext and tvNextEnable sit in the same place as a pair. The text watcher keeps exactly one
     * of them visible.
     */
    private TextView tvCaptcha,tvNext,tvNextEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        doSetText(R.id.tv_title,R.string.title_activity_find_password);

        mRequestHelper = new RequestHelper(mContext);

        etMobile = (EditText)findViewById(R.id.et_mobile);
        etCaptcha = (EditText)findViewById(R.id.et_captcha);
        tvCaptcha = (TextView) findViewById(R.id.tv_captcha);

        tvNext = (TextView)findViewById(R.id.btn_find_password_next);
        tvNextEnable = (TextView)findViewById(R.id.btn_find_password_next_enable);

        // Only edits to the code field re-run this check. If the number is empty or fails
        // doCheckMobile, the buttons keep whatever visibility they already had.
        etCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strMobile = etMobile.getText().toString();
                if(!TextUtils.isEmpty(strMobile)&&doCheckMobile(strMobile)){
                    // For example, "123" (length 3) keeps the disabled view showing, while "1234"
                    // swaps in the clickable next button.
                    if(s.length()>=4){
                        tvNextEnable.setVisibility(View.GONE);
                        tvNext.setVisibility(View.VISIBLE);
                    }else{
                        tvNextEnable.setVisibility(View.VISIBLE);
                        tvNext.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Reports RESULT_OK to whichever screen started this one, then closes.
     */
    private void DoFinish(){
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted. Success from the new-password screen closes this screen
        // too. Other results leave the user here to try again.
        if (resultCode == RESULT_OK) {
            DoFinish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_captcha:
                String strMobile = etMobile.getText().toString();
                if(TextUtils.isEmpty(strMobile)){
                    doShowToast(R.string.hint_mobile);
                }else if(!doCheckMobile(strMobile)){
                    doShowToast(R.string.tip_check_mobile);
                }else {
                    // The countdown starts before the request is sent, so it runs while the
                    // request is pending. The helper is final so the callback can stop it.
                    final CountDownButtonHelper countDownButtonHelper = new CountDownButtonHelper(mContext, tvCaptcha,
                            mContext.getResources().getString(R.string.get_captcha), 60, 1);
                    countDownButtonHelper.start();

                    //请求获接口，如果成功就继续操作
                    mRequestHelper.doGetVerifyCode(strMobile, 2, new onRequestHelperListener() {
                        @Override
                        public void onListCallback(int intCode, String strMsg, List List, String strGetType, String strOther) {

                        }

                        @Override
                        public void onVoidCallback(int intCode, String strMsg) {
                            // Code 2 means success in every callback here. Any other code shows
                            // the server message and stops the countdown so the user can ask
                            // again. On success only the message is shown.
                            if(2!=intCode){
                                doShowToast(strMsg);
                                countDownButtonHelper.stop();
                            }else{
                                doShowToast(strMsg);
                            }
                        }

                        @Override
                        public void onCallback(int intCode, String strMsg, Object o) {

                        }
                    });
                }
                break;
            case R.id.btn_find_password_next:
                // Read at click time and captured final. The number handed to the next screen is
                // then the same one that was verified.
                final String strMobileNext = etMobile.getText().toString();
                final String strVerifyCode = etCaptcha.getText().toString();

                // The loading view is hidden first in the callback, whatever the outcome.
                doShowLoading();
                mRequestHelper.doVerifyCode(strMobileNext, strVerifyCode, new onRequestHelperListener() {
                    @Override
                    public void onListCallback(int intCode, String strMsg, List List, String strGetType, String strOther) {

                    }

                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        doHideLoading();
                        if(2!=intCode){
                            doShowToast(strMsg);
                        }else{
                            Intent intent = new Intent(mContext,SetNewPasswordActivity.class);
                            intent.putExtra("mobile",strMobileNext);
                            // Request code 0. The result comes back through onActivityResult,
                            // which finishes this screen on RESULT_OK.
                            startActivityForResult(intent,0);
                        }
                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, Object o) {

                    }
                });
                break;
        }
    }
}
