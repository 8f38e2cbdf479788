/*
 * Edits the signed-in user's nickname. BindData looks up the user record by the token saved in
 * preferences and fills the field. Submitting a non-empty nickname sends it to the server. On
 * success the returned token replaces the stored one, and the user record is saved again before
 * the screen closes.
 */
package com.alratix.aiyov;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alratix.aiyov.bean.MemberEntity;
import com.alratix.aiyov.db.DBHelper;
import com.alratix.aiyov.db.User;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.Date;
import java.util.List;

public class ModifyUserActivity extends BaseActivity {
    private DBHelper mDBHelper;
    private EditText etNickname;
    private RequestHelper mRequestHelper;// 网络请求类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user);
        doSetText(R.id.tv_title, R.string.title_activity_modify_user);
        mDBHelper = DBHelper.getInstance(mContext);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        mRequestHelper = new RequestHelper(mContext);
        BindData();
    }

    private void BindData() {
        // The token saved by LoginWithAccountActivity is the key for the local user record, so
        // this screen depends on a completed login.
        User user = mDBHelper.getUser(doGetPreferences("Token"));
        etNickname.setText(user.getNickname());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sure:
                String strNickname = etNickname.getText().toString();
                // An empty nickname only shows the hint, and no request is sent.
                if(TextUtils.isEmpty(strNickname)) {
                    doShowToast(R.string.hint_nickname);
                    return;
                }
                doShowLoading();
                mRequestHelper.doModifyMember(strNickname, new onRequestHelperListener<MemberEntity>() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {

                    }

                    @Override
                    public void onCallback(int intCode, String strMsg, MemberEntity memberEntity) {
                        doHideLoading();
                        // 修改失败
                        if (2 != intCode) {
                            doShowToast(strMsg);
                            return;
                        }
                        // The token from the response replaces the saved one before the user
                        // record is written, so later lookups by token use the new value.
                        doSetPreferences("Token", memberEntity.getToken());
                        // 保存个人信息
                        mDBHelper.setUser(new User(null, memberEntity.getNickname(), memberEntity.getAvatar(), memberEntity.getAccount(), memberEntity.getToken(), new Date()));
                        finish();
                    }

                    @Override
                    public void onListCallback(int intCode, String strMsg, List<MemberEntity> list, String strGetType, String strOther) {

                    }
                });
                break;
        }
    }
}
