/*
 * Sends an invitation to like a comment, with a user-written message, to contacts passed in from
 * the previous screen. It reads the comment id and contact list from the intent, replaces null
 * nickname and friendId values with empty strings, and serializes the list to JSON once in
 * onCreate. Tapping send with non-empty text shows loading and calls doInviteLike. Response code 2
 * returns RESULT_OK and closes the screen; any other code just shows the server message.
 */
package com.alratix.aiyov;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratix.aiyov.bean.ContactEntity;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;
import com.google.gson.Gson;

import java.util.List;

public class EditInviteLikeActivity extends BaseActivity {
    private RequestHelper mRequestHelper;
    private String commentId;
    /**
     * Contact list as JSON, prepared in onCreate and sent unchanged on each tap.
     */
    private String strContacts;

    private TextView tvSend;
    private EditText etInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invite_like);
        this.mRequestHelper = new RequestHelper(this.mContext);

        this.doSetText(R.id.tv_title, R.string.title_invite_like);

        this.tvSend = (TextView) this.findViewById(R.id.tv_invite_contacts_to_like);
        this.etInfo = (EditText) this.findViewById(R.id.et_invite_like);

        // Read from key "commentID"; if the extra is absent this stays null and is passed to
        // doInviteLike as is.
        this.commentId = getIntent().getStringExtra("commentID");

        // 接收contacts数据
        List<ContactEntity> mContactsList = (List<ContactEntity>) getIntent().getSerializableExtra("commitList");
        for (int i=0;i<mContactsList.size();i++){
            ContactEntity tmpEntity = mContactsList.get(i);
            // Gson drops null fields by default; empty strings keep both keys in each serialized
            // contact.
            if (tmpEntity.getNickname() == null){
                tmpEntity.setNickname("");
            }
            if (tmpEntity.getFriendId() == null){
                tmpEntity.setFriendId("");
            }
        }
        // 转json字符串数据
        final Gson gson = new Gson();
        strContacts = gson.toJson(mContactsList);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_invite_contacts_to_like:
                // A blank message stops here with a toast and no request; spaces alone pass the
                // check.
                if (TextUtils.isEmpty(this.etInfo.getText())) {
                    // 请输入内容
                    this.doShowToast(R.string.tip_content_can_not_empty);
                    return;
                }
                doShowLoading();
                mRequestHelper.doInviteLike(this.etInfo.getText().toString(), commentId, strContacts, new onRequestHelperListener() {
                    @Override
                    public void onVoidCallback(int intCode, String strMsg) {
                        EditInviteLikeActivity.this.doHideLoading();
                        if (2 != intCode) {
                            doShowToast(strMsg);
                        } else {
                            doShowToast(strMsg);
                            setResult(RESULT_OK);
                            finish();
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
            default:
                break;
        }
    }
}
