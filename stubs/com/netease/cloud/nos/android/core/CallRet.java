/*
 * Stand-in for the NOS upload SDK: the result handed to the final callback of an upload.
 */
package com.netease.cloud.nos.android.core;

/**
 * The result of one upload.
 */
public class CallRet {

    private final Object fileParam;

    CallRet(Object fileParam) {
        this.fileParam = fileParam;
    }

    /**
     * Returns the file parameter the upload was started with.
     */
    public Object getFileParam() {
        return fileParam;
    }
}
