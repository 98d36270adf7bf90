package im.yixin.app;

/**
 * Just a default app delegate implement.
 */
public class DefaultAppDelegate extends AppDelegate {

    /**
     * Only logs lifecycle events; from BaseApplication, appName is the process suffix.
     */
    public DefaultAppDelegate(String appName) {
        super(appName);
    }
}
