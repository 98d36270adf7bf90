/*
 * Stand-in for the Huawei push SDK: the result of a failed connection, as the client hands it to
 * its failure listener. The stand-in client never fails to connect, so it makes none.
 */
package com.huawei.hms.api;

/**
 * Why a connection failed.
 */
public class b {

    private final int errorCode;

    public b(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The error code.
     */
    public int a() {
        return errorCode;
    }
}
