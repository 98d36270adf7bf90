package im.yixin.family.info;

/**
 * How much the app logs.
 */
public class LogSettings {

    /**
     * Verbose logs print message bodies, so they are on in debug builds only.
     */
    public static boolean isVerbose() {
        return DebugConfig.isDebug();
    }
}
