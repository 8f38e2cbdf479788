/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the screen a Weibo client returns to after
 * a share. No Weibo client answers on this host, so it closes as soon as it is created.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
