/*
 * Stand-in for the Qupai recorder SDK: the caller's own extras travel with the recorder's intents
 * under "yixin".
 */
package com.duanqu.qupai;

import android.content.Intent;
import android.os.Bundle;

public class QupaiUtil {
    public static void putYXBundle(Intent intent, Bundle bundle) {
        intent.putExtra("yixin", bundle);
    }

    public static Bundle getYXBundle(Intent intent) {
        return intent.getBundleExtra("yixin");
    }
}
