/*
 * Application base that, on creation, publishes the application context statically and works out
 * which process it is running in. It then initialises libraries and builds an AppDelegate that
 * receives later lifecycle callbacks. Subclasses customise startup by overriding initLibraries and
 * createDelegate, both of which are called with the process suffix.
 */
package im.yixin.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import im.yixin.util.ProcessUtil;
import im.yixin.util.StartupInitializer;

/**
 * Base application class.
 */
public abstract class BaseApplication extends MultiDexApplication {

    static BaseApplication instance;

    AppDelegate delegate;

    protected void initLibraries(Context context, String processSuffix) {
        StartupInitializer.init(context);
    }

    /**
     * Creates the app delegate for the current process.
     */
    protected AppDelegate createDelegate(Context appContext, String processSuffix) {
        return new DefaultAppDelegate(processSuffix);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = getApplicationContext();
        instance = this;
        // Set before initLibraries so AppDelegate.getAppContext already works during library
        // setup.
        AppDelegate.appContext = context;

        final String processSuffix = ProcessUtil.getProcessSuffix(context);

        initLibraries(context, processSuffix);

        delegate = createDelegate(context, processSuffix);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The delegate is null until onCreate finishes, so each forwarder checks it.
        if (delegate != null) {
            delegate.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (delegate != null) {
            delegate.onTrimMemory(level);
        }
    }
}
