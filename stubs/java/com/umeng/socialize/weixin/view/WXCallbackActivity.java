/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the screen a WeChat client returns to
 * after a share. No WeChat client answers on this host, so it closes as soon as it is created.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
