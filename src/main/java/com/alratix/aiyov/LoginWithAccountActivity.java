/*
 * Lets a user whose account is already stored on the device log in by typing only a password.
 * onCreate wires the views, and BindData loads the stored user to show the avatar and a masked
 * mobile number. The login view appears only once the password has at least six characters. A
 * successful login stores the returned token and user record, then opens MainActivity and closes
 * this screen. The "more" action shows a popup fragment over the form, and back or the fragment's
 * cancel hides it again.
 */
package com.alratix.aiyov;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alratix.aiyov.bean.MemberEntity;
import com.alratix.aiyov.control.AsyncImageListener;
import com.alratix.aiyov.control.RectImage;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class LoginWithAccountActivity extends BaseActivity {
    private LinearLayout llPopContainer, llContainer, llPopFragment;
    private LoginPopFragment mLoginPopFragment;
    private EditText etPassword;
    /**
     * Eye toggle state: 0 means the password is masked and 1 means it is shown as plain text;
     * onClick flips it on each tap of img_eye.
     */
    private int mIsVisible = 0;
    private RectImage imgAvatar;
    private TextView tvAccount, tvLogin, tvLoginEnable;
    private ImageView imgEye;
    /**
     * Stored account loaded in BindData; its mobile is both the masked label and the login name
     * sent with the password.
     */
    private User mUser;
    private DBHelper mDBHelper;
    private RequestHelper mRequestHelper; // 网络请求类

    /**
     * 输入框内容发生变化的监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Swaps two views instead of enabling one button: at 6 or more characters btn_login is
        // shown, and it is the only one onClick handles. Below 6, for example 5 characters, the
        // btn_login_enable view is shown instead.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() >= 6) {
                tvLoginEnable.setVisibility(View.GONE);
                tvLogin.setVisibility(View.VISIBLE);
            } else {
                tvLoginEnable.setVisibility(View.VISIBLE);
                tvLogin.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The popup overlay is hidden before the default back handling runs.
        HidePop();
        super.onBackPressed();
    }

    public void HidePop() {
        if (llPopContainer.getVisibility() == View.VISIBLE) {
            llPopContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_account);
        llPopContainer = (LinearLayout) findViewById(R.id.ll_pop_container);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        llPopFragment = (LinearLayout) findViewById(R.id.ll_pop_fragment);
        etPassword = (EditText) findViewById(R.id.et_password);
        imgAvatar = (RectImage) findViewById(R.id.img_avatar);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvLogin = (TextView) findViewById(R.id.btn_login);
        tvLoginEnable = (TextView) findViewById(R.id.btn_login_enable);
        imgEye = (ImageView) findViewById(R.id.img_eye);
        mRequestHelper = new RequestHelper(mContext);
        mDBHelper = DBHelper.getInstance(mContext);
        doSetText(R.id.tv_title, R.string.login);
        findViewById(R.id.img_title_back).setVisibility(View.GONE);
        // The field starts masked, which matches the initial mIsVisible of 0 and the eye toggle's
        // off branch.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.addTextChangedListener(textWatcher);
        BindData();
    }

    private void BindData() {
        llPopContainer = (LinearLayout) findViewById(R.id.ll_pop_container);
        doDispatchTouch(R.id.ll_pop_container);
        llPopContainer.setVisibility(View.GONE);
        // Everything below depends on this stored record, so the screen expects a user to have
        // been saved by an earlier login.
        mUser = mDBHelper.getStoredUser();
        // The avatar is loaded asynchronously at 80 by 80 into the square image view, and the path
        // goes through the base activity's OSS path helper.
        ImageLoader.getInstance().loadImage(doBindOSSImgPath(mUser.getAvatarUrl()), doGetDisplayImageOptions(),
                new AsyncImageListener(mContext, imgAvatar, 80, 80));
        String m = mUser.getMobile();
        // Overwrites the characters at indexes 4 to 7 with stars, so the mobile needs at least 8
        // characters. For example, 12345678901 is shown as 1234****901.
        char[] arr = m.toCharArray();
        arr[4] = '*';
        arr[5] = '*';
        arr[6] = '*';
        arr[7] = '*';
        tvAccount.setText(String.valueOf(arr));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_eye:
                if (mIsVisible == 0) {
                    mIsVisible = 1;
                    // 密码以明文显示
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgEye.setImageResource(R.mipmap.ic_eye_on);
                } else {
                    mIsVisible = 0;
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgEye.setImageResource(R.mipmap.ic_eye_off);
                }
                break;
            case R.id.btn_login:
                // The account comes from the stored user rather than from an input field, so only
                // the password is typed here.
                final String strMobile = mUser.getMobile();
                final String strPassword = etPassword.getText().toString();
                doShowLoading();
                mRequestHelper.doLogin(strMobile, strPassword, new onRequestHelperListener<MemberEntity>() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {

                    }
                    @Override
                    public void onCallback(int intCode, String strMsg, MemberEntity memberEntity) {
                        doHideLoading();
                        // 登录失败
                        if (2 != intCode) {
                            doShowToast(strMsg);
                            return;
                        }
                        doShowToast(strMsg);
                        // The token is saved under the "Token" key, which ModifyUserActivity later
                        // reads to look up this user in the database.
                        doSetPreferences("Token", memberEntity.getToken());
                        mDBHelper.setUser(new User(null, memberEntity.getNickname(), memberEntity.getAvatar(), memberEntity.getAccount(), memberEntity.getToken(), new Date()));
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        // Finishing after starting MainActivity removes the login screen from the
                        // back stack.
                        finish();
                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List<MemberEntity> list, String strGetType, String strOther) {

                    }
                });
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(mContext, FindPasswordActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_more:
                // The same fragment instance is reused on later taps, so its cancel listener is
                // attached only when it is first created.
                llPopContainer.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if(null == mLoginPopFragment) {
                    mLoginPopFragment = new LoginPopFragment();
                    mLoginPopFragment.setFragmentClickListener(new LoginPopFragment.onFragmentClickListener() {
                        @Override
                        public void onCancelClick() {
                            HidePop();
                        }
                    });
                }
                transaction.replace(R.id.ll_pop_fragment, mLoginPopFragment);
                transaction.commit();
                break;
        }
    }
}
