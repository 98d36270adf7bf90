/*
 * Stand-in for the YX SDK: the callback that handleIntent gives a reply to.
 */
package im.yixin.sdk.api;

public interface IYXAPICallbackEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
