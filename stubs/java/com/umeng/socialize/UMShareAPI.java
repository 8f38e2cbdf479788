/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the entry point whose onActivityResult the
 * app forwards to after a share. No share client ever answers on this host, so it does nothing.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Activity activity) {
        return INSTANCE;
    }

    /** Nothing to hand back: no share client was started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
