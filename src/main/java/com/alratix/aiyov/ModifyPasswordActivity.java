/*
 * Changes the signed-in user's password. The user types the old password, the new password and a
 * repeat of the new one. All three must be non-empty, checked in that order, and the two new
 * values must match before any request is made. The first eye icon switches all three fields
 * between masked and plain text together. A success code closes the screen, and any other code
 * shows the server message.
 */
package com.alratix.aiyov;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.List;

public class ModifyPasswordActivity extends BaseActivity {
    private EditText etOldPassword, etNewPassword, etRepassword;
    private RequestHelper mRequestHelper;// 网络请求类
    private ImageView imgEye0, imgEye1, imgEye2;
    /**
     * One shared flag for all three fields, so they are always masked or unmasked together.
     */
    private int mIsVisible = 0;                  // 0:不可见，1:可见

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        doSetText(R.id.tv_title, R.string.modify_password);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        imgEye0 = (ImageView) findViewById(R.id.img_eye_0);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        imgEye1 = (ImageView) findViewById(R.id.img_eye_1);
        etRepassword = (EditText) findViewById(R.id.et_repassword);
        imgEye2 = (ImageView) findViewById(R.id.img_eye_2);
        mRequestHelper = new RequestHelper(mContext);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only img_eye_0 is handled here; imgEye1 and imgEye2 are looked up but have no click
            // case.
            case R.id.img_eye_0:
                if(mIsVisible == 0) {
                    mIsVisible = 1;
                    imgEye0.setImageResource(R.mipmap.ic_eye_on);
                    // 密码以明文显示
                    etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRepassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    imgEye0.setImageResource(R.mipmap.ic_eye_off);
                    mIsVisible = 0;
                    etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRepassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btn_modify_password:
                String strOldPassword = etOldPassword.getText().toString();
                // Each check stops at the first empty field and shows that field's hint, so only
                // one message appears per tap.
                if(TextUtils.isEmpty(strOldPassword)) {
                    doShowToast(R.string.hint_old_password);
                    return;
                }
                String strNewPassword = etNewPassword.getText().toString();
                if(TextUtils.isEmpty(strNewPassword)) {
                    doShowToast(R.string.hint_new_password);
                    return;
                }
                String strRepassword = etRepassword.getText().toString();
                if(TextUtils.isEmpty(strRepassword)) {
                    doShowToast(R.string.hint_repassword);
                    return;
                }
                // The match check runs only after all three fields are non-empty. An old password
                // is never compared with anything on the device; it is only sent to the server.
                if(!strNewPassword.equals(strRepassword)) {
                    doShowToast(R.string.tip_compare_password);
                    return;
                }
                // The result arrives through onVoidCallback, so the other two callbacks are left
                // empty. No loading indicator is shown for this request.
                mRequestHelper.doModifyPassword(strOldPassword, strNewPassword, new onRequestHelperListener() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        // Only code 2 counts as success. On success a fixed local message is shown
                        // rather than the server text, and the screen closes.
                        if (2 != intCode) {
                            doShowToast(strMsg);
                            return;
                        }
                        doShowToast(R.string.tip_modify_password_ok);
                        finish();
                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, Object o) {

                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

                    }
                });
                break;
        }
    }

}
