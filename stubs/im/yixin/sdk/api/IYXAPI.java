/*
 * Stand-in for the YX SDK: the api's entry point.
 */
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {

    boolean registerApp();

    boolean isYXAppInstalled();

    /**
     * Hands the request to the YX app; false when it could not be delivered.
     */
    boolean sendRequest(BaseReq req);

    /**
     * Reads a reply from an intent that the YX app or the sign-in dialog started and gives it to
     * the handler; false when the intent holds none.
     */
    boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler);
}
