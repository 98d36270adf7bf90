/*
 * Stand-in for the NOS upload SDK: thrown when an upload is started with a missing parameter.
 */
package com.netease.cloud.nos.android.exception;

/**
 * A required upload parameter (file, bucket, object or token) is missing.
 */
public class InvalidParameterException extends Exception {

    /**
     * Creates the exception with a message naming the missing parameter.
     */
    public InvalidParameterException(String message) {
        super(message);
    }
}
