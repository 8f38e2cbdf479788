/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the builder the app fills with a title,
 * text, target url, image and platform(s) before open() (a share board) or share() (one platform).
 * No sharing happens on this host: open() and share() log what they were asked to share (tag
 * "ShareAction") and answer the listener(s) at once with onCancel, so the app goes on as after a
 * cancelled share.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private final List<UMShareListener> listeners = new ArrayList<>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list == null ? new SHARE_MEDIA[0] : list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listeners.clear();
        if (list != null) {
            for (UMShareListener l : list) {
                addListener(l);
            }
        }
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        addListener(listener);
        return this;
    }

    /** The share board: logs the offered platforms and what would be shared, then cancels. */
    public void open() {
        Log.i(TAG, "open board " + Arrays.toString(displayList) + ": " + describe());
        SHARE_MEDIA answered = platform != null ? platform
                : (displayList.length > 0 ? displayList[0] : null);
        cancel(answered);
    }

    /** A direct share to the set platform: logs what would be shared, then cancels. */
    public void share() {
        Log.i(TAG, "share platform=" + platform + ": " + describe());
        cancel(platform);
    }

    private String describe() {
        String from = activity == null ? "?" : activity.getClass().getSimpleName();
        return "from " + from + ", title=" + title + ", text=" + text + ", url=" + targetUrl
                + ", media=" + media;
    }

    private void addListener(UMShareListener listener) {
        // The same listener given twice is answered once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void cancel(SHARE_MEDIA answered) {
        for (UMShareListener l : new ArrayList<>(listeners)) {
            l.onCancel(answered);
        }
    }
}
