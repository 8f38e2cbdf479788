package com.alratix.aiyov.tools;

/**
 * Upload callbacks: progress as current size out of total size, then either success with a url or
 * failure with a message.
 */
public interface OnOssListener {

    void onProgress(long currentSize, long totalSize);

    void onSuccess(String url);

    void onFailure(String msg);
}
