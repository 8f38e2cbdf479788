/*
 * Shows the registration agreement. onCreate sets the title, shows a loading state and asks
 * RequestHelper for the protocol. The single-entity callback hides the loading state, then either
 * shows the server message as a toast or puts the protocol text into tv_protocol.
 */
package com.alratix.aiyov;

import android.os.Bundle;
import android.widget.TextView;

import com.alratix.aiyov.bean.ProtocolEntity;
import com.alratix.aiyov.network.RequestHelper;
import com.alratix.aiyov.network.onRequestHelperListener;

import java.util.List;

/**
 * 注册协议：从服务器取协议内容并显示。
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        doSetText(R.id.tv_title, R.string.title_activity_protocol);

        // This is final so the anonymous listener can still set its text when the reply arrives,
        // after onCreate has returned.
        final TextView tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        doShowLoading();
        new RequestHelper(mContext).getProtocol(new onRequestHelperListener<ProtocolEntity>() {
            @Override
            public void onCallback(int intCode, String strMsg, ProtocolEntity protocolEntity) {
                doHideLoading();
                // Only code 2 counts as success. Any other code shows strMsg and leaves the text
                // view unchanged, so protocolEntity is read only on success.
                if (2 != intCode) {
                    doShowToast(strMsg);
                    return;
                }
                tvProtocol.setText(protocolEntity.getProtocolContent());
            }

            @Override
            public void onVoidCallback(int intCode, String strMsg) {
            }

            @Override
            public void onListCallback(int intCode, String strMsg, List<ProtocolEntity> list, String strGetType, String strOther) {
            }
        });
    }
}
