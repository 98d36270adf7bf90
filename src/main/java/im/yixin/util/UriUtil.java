/*
 * Parses a URI's query string into a map and appends query parameters, working either on Android
 * Uri objects or on strings parsed into them.
 */
package im.yixin.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utils for android.net.Uri
 */
public class UriUtil {

    public static final Map<String, String> parseQuery(String uriString) {
        return parseQuery(Uri.parse(uriString));
    }

    public static final String getEncodedPath(Uri uri) {
        return uri == null ? null : uri.getEncodedPath();
    }

    public static final Map<String, String> parseQuery(Uri uri) {
        Map<String, String> querys = null;

        if (uri != null) {
            final String queryString = uri.getEncodedQuery();
            // A URI without a query, or with an empty one, yields null rather than an empty map.
            if (!TextUtils.isEmpty(queryString)) {
                final String[] entryStrings = queryString.split("&");

                querys = new HashMap<>();
                int index;
                for (String entrys : entryStrings) {
                    index = entrys.indexOf("=");
                    if (index != -1) {
                        // Splits at the first "=" and keeps the still-encoded text. For
                        // "a=1&b&c=x=y" the map is a→"1", b→null, c→"x=y", and a repeated key
                        // keeps its last value.
                        querys.put(entrys.substring(0, index), entrys.substring(index + 1));
                    } else {
                        querys.put(entrys, null);
                    }
                }
            }
        }

        return querys;
    }

    public static String appendQueryParam(String uriString, String key, String value) {
        Uri uri = Uri.parse(uriString);
        String ret = uriString;
        if (uri != null) {
            Uri.Builder builder = uri.buildUpon().appendQueryParameter(key, value);
            if (builder != null) {
                Uri uriWithKey = builder.build();
                if (uriWithKey != null) {
                    ret = uriWithKey.toString();
                }
            }
        }
        // Falls back to the input string unchanged if parsing or building produced null.
        return ret;
    }
}
