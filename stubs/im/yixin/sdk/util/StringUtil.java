/*
 * Stand-in for the YX SDK: string helpers of the sign-in dialog.
 */
package im.yixin.sdk.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * The parameters of the URL's query and fragment, decoded; a later one wins.
     */
    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        int start = url.indexOf('?');
        if (start < 0) {
            start = url.indexOf('#');
        }
        if (start < 0) {
            return values;
        }
        for (String pair : url.substring(start + 1).split("[&#]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
