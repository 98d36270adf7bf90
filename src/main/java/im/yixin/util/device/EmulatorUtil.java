package im.yixin.util.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells an emulator from a device.
 */
public class EmulatorUtil {

    /**
     * True when the build is an emulator image (generic fingerprint, goldfish or ranchu hardware,
     * an sdk product) or the network operator is the emulator's "Android".
     */
    public static boolean getEmulatorState(Context context) {
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return "Android".equals(tm.getNetworkOperatorName());
    }
}
