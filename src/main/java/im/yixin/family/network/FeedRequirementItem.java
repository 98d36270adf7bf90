/*
 * Decides whether the current network is good enough by rating connectivity as level 0, 1 or 2 and
 * comparing that level with a minimum fixed at construction. The item is serializable but its
 * context is transient. A deserialized item therefore has no context until setContext is called,
 * and isSatisfied needs one.
 */
package im.yixin.family.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import im.yixin.family.job.network.SecondaryDeferral;

public class FeedRequirementItem implements ContextAware, Deferral, SecondaryDeferral {

    private transient Context context;
    private int minLevel;

    public FeedRequirementItem(Context context, int minLevel) {
        this.context = context;
        this.minLevel = minLevel;
    }

    @Override
    public boolean isSatisfied() {
        int level = this.networkLevel(context);
        // With minLevel 2 only wifi or ethernet passes; with 1 any connection passes; with 0 the
        // check always passes, even while dozing.
        return level >= minLevel;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 0: no usable network (or dozing), 1: metered network, 2: wifi / ethernet.
     */
    private int networkLevel(Context context) {

        int level = 0;
        // An idle device rates 0 whatever network is up.
        if (isDeviceIdle(context)) {
            level = 0;
        } else {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            level = (activeNetworkInfo == null) ? 0 : (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo
                        .getType() == ConnectivityManager.TYPE_ETHERNET) ? 2 : 1;
        }
        return level;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isDeviceIdle(Context context) {

        boolean result = false;
        // Below Android M there is no doze mode, so the device is never treated as idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // Doze counts only if this app is not exempt from battery optimizations.
            result = powerManager.isDeviceIdleMode()
                    && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return result;
    }
}
