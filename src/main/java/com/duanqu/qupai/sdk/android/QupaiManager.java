/*
 * Lazily creates one QupaiServiceYXFImpl bound to the application context, caches it statically
 * and returns that same instance on every later call.
 */
package com.duanqu.qupai.sdk.android;

import android.content.Context;

import com.duanqu.qupai.sdk.android.impl.QupaiServiceYXFImpl;

public class QupaiManager {

    private static QupaiService qupaiService;

    public static QupaiService getQupaiService(Context context) {
        if (qupaiService == null) {
            qupaiService = new QupaiServiceYXFImpl(context.getApplicationContext());
        }
        return qupaiService;
    }

}
