package com.alratix.aiyov.tools;

/**
 * Upload callbacks: progress as current size out of total size, then either success with the object
 * key or failure with a message.
 */
public interface OnOssListener {

    void onProgress(long currentSize, long totalSize);

    void onSuccess(String objectKey);

    void onFailure(String msg);
}
