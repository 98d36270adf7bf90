/*
 * Stand-in for the analytics SDK's DeviceIdProvider, which the app does not ship: gives the
 * Android id of the device.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.provider.Settings;

class DeviceIdProvider {

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
