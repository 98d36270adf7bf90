/*
 * Reports whether the device manufacturer string contains "Xiaomi", matching case.
 */
package im.yixin.util;

import android.os.Build;

/**
 * 小米Rom的判断
 */
public class XiaomiUtil {

    /**
     * 是否为小米ROM
     */
    public static boolean isXiaomi() {
        return Build.MANUFACTURER.contains("Xiaomi");
    }
}
