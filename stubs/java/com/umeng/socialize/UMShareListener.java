/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the listener that hears how a share
 * ended. On this host the stand-in ShareAction always answers with onCancel, since nothing is shared.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
