package im.yixin.family.job.network;

import im.yixin.family.network.Deferral;

/**
 * A deferral on the network level; every {@link im.yixin.family.network.FeedRequirementItem} is
 * one.
 */
public interface SecondaryDeferral extends Deferral {
}
