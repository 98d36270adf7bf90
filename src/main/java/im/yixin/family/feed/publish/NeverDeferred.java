package im.yixin.family.feed.publish;

import im.yixin.family.network.Deferral;

/**
 * Deferral that never holds back a job.
 */
public class NeverDeferred implements Deferral {
    @Override
    public boolean shouldDefer() {
        return false;
    }
}
