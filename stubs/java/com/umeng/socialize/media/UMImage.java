/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): an image to attach to a share, here only
 * a resource id that the stand-in ShareAction names in its log; no sharing happens on this host.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "UMImage(res=0x" + Integer.toHexString(resId) + ")";
    }
}
