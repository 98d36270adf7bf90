/*
 * Fixed request timeouts in milliseconds with no stored state; reset does nothing.
 */
package im.yixin.family.proto.service.request;

public final class TimeoutConfig {

    public TimeoutConfig() {
    }

    /**
     * Operations
     */

    public final void reset() {
    }

    /**
     * Returns 30000 whatever the argument.
     */
    public final int getTimeout(boolean authenticated) {
        return 30000;
    }

    public final int getTimeoutFor(boolean authenticated, int errorCode, boolean ioError, boolean unauthenticated) {
        // Only authenticated affects the result: 30000 when true, 180000 otherwise.
        return authenticated ? 30000 : 180000;
    }
}
