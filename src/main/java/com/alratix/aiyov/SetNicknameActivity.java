/*
 * Collects a nickname, either to finish registration or to rename the signed-in user, depending on
 * the isEditing extra. Registration sends the mobile, password and verify code from the intent,
 * plus the nickname, through doRegister. On code 2 it stores the returned token in preferences and
 * saves a new User. Editing calls doModifyNickname and, on code 2, updates the nickname on the
 * User found by the stored Token and returns it as a "nickname" result extra. A text watcher
 * enables the confirm button for lengths 2 to 10.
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

import com.alratix.aiyov.bean.MemberEntity;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 注册设置昵称
 */
public class SetNicknameActivity extends BaseActivity {

    // 确定按钮
    private TextView tvSure;

    // 昵称输入框
    private EditText etNickname;

    // 是不是编辑模式
    private boolean isEditing;
    // mobile password nickname verifyCode
    private String strMobile;
    /**
     * These three values come from the intent and are used only by the registration request.
     */
    private String strPassword;
    private String strVerifyCode;
    private String nickname;

    // dbhelper
    private DBHelper mDBHelper;

    // request helper
    private RequestHelper mRequestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);

        mRequestHelper = new RequestHelper(mContext);
        mDBHelper = DBHelper.getInstance(mContext);

        strMobile = getIntent().getStringExtra("mobile");
        strVerifyCode = getIntent().getStringExtra("verifyCode");
        strPassword = getIntent().getStringExtra("password");

        isEditing = getIntent().getBooleanExtra("isEditing", false);
        nickname = getIntent().getStringExtra("nickname");

        tvSure = (TextView) findViewById(R.id.tv_set_nickname);
        etNickname = (EditText) findViewById(R.id.et_set_nickname);

        // Edit mode pre-fills the current nickname, puts the cursor at its end and starts with the
        // button enabled and orange; registration starts it disabled and gray.
        if (isEditing) {
            // 如果是编辑的话
            doSetText(R.id.tv_title, R.string.title_modify_nickname);
            etNickname.setText(nickname);
            etNickname.setSelection(nickname.length());
            tvSure.setEnabled(true);
            tvSure.setTextColor(getResources().getColor(R.color.colorOrange));
        } else {
            doSetText(R.id.tv_title, R.string.title_set_nickname);
            tvSure.setEnabled(false);
            tvSure.setTextColor(getResources().getColor(R.color.colorGray));
        }

        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickname = etNickname.getText().toString();
                // When the text is empty, neither branch runs, so the button keeps whatever state
                // it had before the last deletion.
                if (!TextUtils.isEmpty(nickname)) {
                    // s holds the same text as etNickname. For example, "Li" (2) and "abcdefghij"
                    // (10) enable the button, while "a" (1) and an 11-character name disable it.
                    if (s.length() >= 2 && s.length() <= 10) {
                        tvSure.setEnabled(true);
                        tvSure.setTextColor(getResources().getColor(R.color.colorOrange));
                    } else {
                        tvSure.setEnabled(false);
                        tvSure.setTextColor(getResources().getColor(R.color.colorGray));
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_set_nickname:
                // Declared final so the anonymous callbacks can use the submitted nickname after
                // the request returns.
                final String strNickname = etNickname.getText().toString();

                // 编辑模式下修改昵称，否则注册账号
                doShowLoading();

                if (isEditing) {
                    mRequestHelper.doModifyNickname(strNickname, new onRequestHelperListener() {
                        @Override
                        public void onVoidCallback(int intCode, String strMsg) {
                            doHideLoading();
                            if (2 != intCode) {
                                doShowToast(strMsg);
                            } else {
                                doShowToast(strMsg);

                                // The local user row is found by the Token kept in preferences and
                                // rewritten with the new nickname.
                                String token = doGetPreferences("Token");
                                User user = mDBHelper.getUser(token);
                                user.setNickname(strNickname);
                                mDBHelper.setUser(user);

                                // The caller receives the new nickname directly through the result
                                // intent.
                                setResult(RESULT_OK, new Intent().putExtra("nickname", strNickname));
                                finish();
                            }
                        }

                        @Override
                        public void onCallback(int intCode, String strMsg, Object object) {

                        }

                        @Override
                        public void onListCallback(int intCode, String strMsg, List list, String strGetType, String strOther) {

                        }
                    });
                    // Returning here keeps edit mode from falling through into the registration
                    // request below.
                    return;
                }

                // The analytics event is logged on every registration submit, before the server
                // replies.
                MobclickAgent.onEvent(mContext, "COMMIT_IN_REGISTER");

                // The listener is typed to MemberEntity, and registration reports only through
                // onCallback, so the other two callbacks are empty.
                mRequestHelper.doRegister(strMobile, strPassword, strVerifyCode, strNickname, new onRequestHelperListener<MemberEntity>() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {

                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, MemberEntity object) {
                        doHideLoading();
                        if (2 != intCode) {
                            doShowToast(strMsg);
                        } else {
                            doShowToast(strMsg);

                            // The token is saved to preferences first, then a User built from the
                            // returned member data and the current time is stored.
                            doSetPreferences("Token", object.getToken());
                            mDBHelper.setUser(new User(null, object.getNickname(), object.getAvatar(), object.getAccount(), object.getToken(), new Date()));

                            // Registration returns RESULT_OK with no extras, unlike edit mode.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List<MemberEntity> list, String strGetType, String strOther) {

                    }
                });

                break;
        }
    }
}
