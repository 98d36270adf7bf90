/*
 * Stand-in for the NOS upload SDK: small key-value storage for upload contexts, kept in
 * SharedPreferences.
 */
package com.netease.cloud.nos.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores strings by key in the SDK's own SharedPreferences file.
 */
public class Util {

    private static final String PREFS = "nos_upload";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the value stored under {@code key}, or null if there is none.
     */
    public static String getData(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * Stores {@code value} under {@code key}.
     */
    public static void setData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
