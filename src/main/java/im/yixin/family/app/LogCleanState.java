package im.yixin.family.app;

/**
 * Whether the log directory is being cleaned, so that a second clean does not start while one
 * runs.
 */
public class LogCleanState {

    private static volatile boolean cleaning;

    public static boolean isCleaning() {
        return cleaning;
    }

    public static void setCleaning(boolean cleaning) {
        LogCleanState.cleaning = cleaning;
    }
}
