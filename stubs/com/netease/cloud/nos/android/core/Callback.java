/*
 * Stand-in for the NOS upload SDK: the callbacks of one upload.
 */
package com.netease.cloud.nos.android.core;

/**
 * Receives the progress and the result of one upload, on the upload's worker thread. After
 * {@link #onUploadContextCreate} and any {@link #onProcess} calls, exactly one of
 * {@link #onSuccess}, {@link #onFailure} or {@link #onCanceled} follows.
 */
public interface Callback {

    /**
     * The upload started and has a new upload context, which the caller may keep.
     */
    void onUploadContextCreate(Object fileParam, String key, String uploadContext);

    /**
     * {@code current} of {@code total} bytes were sent.
     */
    void onProcess(Object fileParam, long current, long total);

    /**
     * The file was stored.
     */
    void onSuccess(CallRet ret);

    /**
     * The upload failed.
     */
    void onFailure(CallRet ret);

    /**
     * The upload was canceled.
     */
    void onCanceled(CallRet ret);
}
