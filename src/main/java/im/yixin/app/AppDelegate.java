/*
 * Holds per-process application behaviour that BaseApplication creates in onCreate and forwards
 * lifecycle callbacks to. Each callback is logged under a tag built from the app name. It also
 * exposes the application context that BaseApplication stores in its static field.
 */
package im.yixin.app;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.util.PackageUtil;
import im.yixin.util.log.Logger;

/**
 * Base app delegate.
 */
public abstract class AppDelegate {

    /**
     * Global static application context.
     */
    static Context appContext;

    protected final String appName;

    protected AppDelegate(String appName) {
        this.appName = appName;
    }

    /**
     * A null or empty name gives "App"; the name ":remote" gives "App-:remote".
     */
    protected final String getTag() {
        return TextUtils.isEmpty(appName) ? "App" : "App-" + appName;
    }

    public void logCreate(Context context) {
        Logger.info(getTag(), "onCreate version: " + PackageUtil.getVersionCode(context));
    }

    protected void onTerminate() {
        Logger.info(getTag(), "onTerminate");
    }

    protected void onLowMemory() {
        Logger.info(getTag(), "onLowMemory");
    }

    protected void onTrimMemory(int level) {
        Logger.info(getTag(), "onTrimMemory " + level);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
