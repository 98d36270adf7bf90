/*
 * Pairs stream feeds with their user briefs taken from either a main or a fresh stream-feed
 * response, so callers read both kinds through one type.
 */
package im.yixin.family.proto.service.streamfeed;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;

import java.util.List;

public final class StreamFeedPage {
    private final List<Feed.StreamFeed> streamFeeds;
    private final List<Common.UserBrief> userBriefs;

    /**
     * Private, so the two static factories are the only way to build a page; each passes the
     * response's lists straight in, with no copy made here.
     */
    private StreamFeedPage(List<Feed.StreamFeed> streamFeeds,
                           List<Common.UserBrief> userBriefs) {
        this.streamFeeds = streamFeeds;
        this.userBriefs = userBriefs;
    }

    public static StreamFeedPage fromMainResponse(Feed.GetMainStreamFeedsResponse response) {
        return new StreamFeedPage(response.getStreamFeedList(), response.getUserBriefList());
    }

    public static StreamFeedPage fromFreshResponse(Feed.GetFreshStreamFeedsResponse response) {
        return new StreamFeedPage(response.getStreamFeedList(), response.getUserBriefList());
    }

    public final List<Feed.StreamFeed> getStreamFeeds() {
        return streamFeeds;
    }

    public final List<Common.UserBrief> getUserBriefs() {
        return userBriefs;
    }
}
