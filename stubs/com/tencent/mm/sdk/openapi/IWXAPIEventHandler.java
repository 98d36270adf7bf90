/*
 * Stand-in for the old WeChat SDK: the callback that handleIntent gives a reply to.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
