package im.yixin.family.feed.publish;

import im.yixin.family.network.Deferral;

/**
 * Deferral that holds back a job until it is removed from the job's deferrals.
 */
public class NeverDeferred implements Deferral {
    @Override
    public boolean isSatisfied() {
        return false;
    }
}
