/*
 * Stand-in for the WeChat SDK's payload codec: the Base64 decoding the web view bridge uses for
 * the calls a page sends (assets/js/WebViewJsonRPC.js encodes them to match).
 */
package com.tencent.mm.a;

import android.util.Base64;

/**
 * Decodes a bridge call payload.
 */
public class a_2 {

    /**
     * Returns the bytes of the Base64 text.
     */
    public static byte[] a(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
