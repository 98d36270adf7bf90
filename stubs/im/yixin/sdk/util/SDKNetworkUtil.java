/*
 * Stand-in for the YX SDK: network helpers of the sign-in dialog.
 */
package im.yixin.sdk.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class SDKNetworkUtil {

    private SDKNetworkUtil() {
    }

    /**
     * Drops the web view's cookies, so the sign-in page starts without a stored login.
     */
    public static void clearCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }
}
