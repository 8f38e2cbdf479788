/*
 * Collects free-text feedback and submits it through RequestHelper.doFeedback. A text watcher
 * recolors the submit label on every edit: gray when the box is empty, orange when it has text.
 * The same check runs again on tap to decide whether to send. On response code 2 the screen shows
 * a thank-you toast and closes; any other code shows the server message and keeps the text for
 * another try. The contact hint is rendered from an HTML string resource.
 */
package com.alratix.aiyov;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.List;

public class FeedbackActivity extends BaseActivity {
    private RequestHelper mRequestHelper;
    private TextView tvSubmit, tvContact;
    private EditText etFeedback;
    /**
     * Set by ShowSubmit on every call and null until the first call, which onClick always makes
     * before reading it.
     */
    private Boolean mIsHasInputContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        this.doSetText(R.id.tv_title, R.string.title_activity_feedback);

        this.mRequestHelper = new RequestHelper(mContext);

        this.etFeedback = (EditText) this.findViewById(R.id.et_feedback);
        this.tvSubmit = (TextView) this.findViewById(R.id.tv_submit);
        this.tvContact = (TextView) this.findViewById(R.id.tv_contact);

        this.etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ShowSubmit();
            }
        });

        // fromHtml turns markup in the string resource into styled text for the contact line.
        this.tvContact.setText(Html.fromHtml(getString(R.string.tip_contact)));
    }

    // 判断输入内容
    private String ShowSubmit() {
        // Recomputes the flag from scratch and returns the current text, so callers get both the
        // check and the value from one read; any non-empty text, spaces included, counts as
        // content.
        this.mIsHasInputContent = false;
        String strFeedback = this.etFeedback.getText().toString();
        if (!TextUtils.isEmpty(strFeedback)) {
            this.mIsHasInputContent = true;
        }
        if (!this.mIsHasInputContent) {
            this.tvSubmit.setTextColor(getResources().getColor(R.color.colorGray));
        } else {
            this.tvSubmit.setTextColor(getResources().getColor(R.color.colorOrange1));
        }
        return strFeedback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                // Running the check here keeps the flag in step with the box at the moment of the
                // tap.
                final String strFeedback = ShowSubmit();
                // Empty feedback is ignored silently, with no toast and no request.
                if (this.mIsHasInputContent) {
                    mRequestHelper.doFeedback(strFeedback, new onRequestHelperListener() {
                        @Override
                        public void onVoidCallback(int intCode, String strMsg) {
                            if (2 != intCode) {
                                doShowToast(strMsg);
                            } else {
                                // 您的反馈意见我们已收到
                                doShowToast(R.string.tip_feedback_ok);
                                // Closes without setResult, so a caller waiting for a result gets
                                // the default RESULT_CANCELED.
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
                }
                break;
            default:
                break;
        }
    }
}
