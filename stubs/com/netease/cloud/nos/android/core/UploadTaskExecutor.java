/*
 * Stand-in for the NOS upload SDK: the handle of a started upload.
 */
package com.netease.cloud.nos.android.core;

/**
 * Handle of an upload started by {@link WanAccelerator#putFileByHttp}. The app only keeps it, so
 * it offers nothing.
 */
public class UploadTaskExecutor {

    UploadTaskExecutor() {
    }
}
