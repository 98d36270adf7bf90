package im.yixin.family.proto.service.request;

public final class TimeoutConfig {

    public TimeoutConfig() {
    }

    /**
     * Operations
     */

    public final void reset() {
    }

    public final int getTimeout(boolean preferStable) {
        return 30000;
    }

    public final int getTimeoutFor(boolean preferStable, int attempt, boolean recentFailure, boolean networkDown) {
        // Only preferStable affects the result: 30000 when true, 180000 otherwise.
        return preferStable ? 30000 : 180000;
    }
}
