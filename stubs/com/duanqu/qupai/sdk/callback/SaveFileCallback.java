/*
 * Stand-in for the Qupai recorder SDK: told how copying a recording went.
 */
package com.duanqu.qupai.sdk.callback;

public interface SaveFileCallback {
    void onFailure(int code, String message);

    void onSuccess();
}
