/*
 * Stand-in for the Qupai recorder SDK: request codes of the recorder's pages.
 */
package com.duanqu.qupai.sdk.request;

public class ResultCode {
    public static int SHOW_RECORD;
}
