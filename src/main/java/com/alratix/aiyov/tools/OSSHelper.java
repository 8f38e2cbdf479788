/*
 * Wraps a single OSS upload. The constructor stores the client, bucket, key, local path and
 * listener, and asyncPutObjectFromLocalFile builds one PutObjectRequest from them and hands it to
 * the client. The SDK's progress and completion callbacks are passed on to the listener, and the
 * failure path collapses the two exception types into one message.
 */
package com.alratix.aiyov.tools;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads one local file to bucket/objectKey. The listener hears progress, then onSuccess with the
 * object key (not a URL) or onFailure with a message; all on the SDK's own thread.
 */
public class OSSHelper {

    private OSS oss;
    private String bucket;
    private String objectKey;
    private String localFilePath;
    /**
     * Dereferenced in every callback without a null check, so a null listener makes the first
     * progress or result callback throw.
     */
    private OnOssListener listener;

    public OSSHelper(OSS oss, String bucket, String objectKey, String localFilePath, OnOssListener listener) {
        this.oss = oss;
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.localFilePath = localFilePath;
        this.listener = listener;
    }

    /**
     * 异步上传本地文件
     */
    public void asyncPutObjectFromLocalFile() {
        // A new request is built on each call, so calling twice starts two uploads to the same
        // objectKey.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The raw counts are forwarded unchanged; a percentage is currentSize * 100 /
                // totalSize, so 512 of 2048 gives 25.
                listener.onProgress(currentSize, totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The listener receives the same objectKey passed to the constructor, not anything
                // taken from the result.
                listener.onSuccess(objectKey);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String msg;
                if (serviceException != null) {
                    // A service error takes precedence when both exceptions are present, and its
                    // message has the form "<error code>: <raw message>".
                    msg = serviceException.getErrorCode() + ": " + serviceException.getRawMessage();
                } else if (clientException != null) {
                    msg = clientException.getMessage();
                } else {
                    // Used only when the SDK passes neither exception.
                    msg = "upload failed";
                }
                listener.onFailure(msg);
            }
        });
    }
}
