package im.yixin.family.info;

/**
 * Debug switches, read from the build type AppInfo reports.
 */
public class DebugConfig {

    /**
     * True for a debug build.
     */
    public static boolean isDebug() {
        return "debug".equalsIgnoreCase(AppInfo.getBuildType());
    }
}
