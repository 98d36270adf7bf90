/*
 * Stand-in for the old WeChat SDK: the api's entry point.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    /**
     * Hands the request to the WeChat app; false when it could not be delivered.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads a reply from an intent the WeChat app started and gives it to the handler; false when
     * the intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
