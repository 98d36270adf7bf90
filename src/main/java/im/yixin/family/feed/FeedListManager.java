/*
 * Holds one family's feed stream, fetched page by page from FeedProtoService, and exposes it as a
 * FeedBundleList. Fetch calls only send requests. Results come back as events, which onEvent
 * merges into the feed, score, comment and user fields before reporting to every result listener.
 * Display bundles are built lazily per feed from those fields and cached by feed id. start() must
 * register with the event manager before loads, and stop() removes that registration.
 */
package im.yixin.family.feed;

import android.support.v4.util.ArrayMap;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.FeedProtoService;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.bundle.FeedBundleFactory;
import im.yixin.family.proto.service.event2.FeedListResponse;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedListManager implements YXFEventManager.Listener {

    private boolean hasMore = true;
    private List<Common.FeedObject> feeds = new ArrayList<>();
    private List<Long> scores = new ArrayList<>();

    private List<Common.UserBrief> users = new LinkedList<>();
    private Map<Long, Feed.CommentArray> comments = new HashMap<>();
    /**
     * Entries are only ever added, so a bundle built once keeps the parts it was made from even
     * after later responses update that feed's comments.
     */
    private Map<Long, FeedBundle> bundles = new ArrayMap<>();
    private String familyId;
    private final FeedProtoService service;
    private final FeedBundleList bundleList = new FeedBundleList() {
        @Override
        public int size() {
            return feeds.size();
        }

        @Override
        public FeedBundle getBundle(int index) {
            // index must be below size(), and the feed's CommentArray must already be in comments
            // for a bundle to be built.
            Common.FeedObject feed = feeds.get(index);
            if (!bundles.containsKey(feed.getId())) {
                FamilySession sessionContext = SessionManager.getInstance().getCurrentSession();
                Feed.CommentArray commentArray = comments.get(feed.getId());
                // Receives the whole users list from every merged page, not only this feed's
                // authors.
                FeedBundle bundle = FeedBundleFactory.fromParts(sessionContext.getAccountId(), feed, users,
                        commentArray.getLikesList(), commentArray.getCommentsList());
                bundles.put(feed.getId(), bundle);
            }
            return bundles.get(feed.getId());
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }
    };
    private Object listenerToken;

    public FeedListManager(FeedProtoService service, String familyId) {
        this.service = service;
        this.familyId = familyId;
    }

    public final void start() {
        listenerToken = YXFEventManager.getInstance().register(this);
    }

    public final void stop() {
        YXFEventManager.getInstance().unregister(listenerToken);
    }

    public FeedBundleList getBundleList() {
        return bundleList;
    }

    public final void loadFirstPage() {
        // Uses Long.MAX_VALUE as cursor, which applyResponse treats as a newest page and puts in
        // front.
        service.fetchFreshStreamFeeds(familyId, Long.MAX_VALUE, 2000);
    }

    public final void loadNextPage() {
        service.fetchFreshStreamFeeds(familyId, getNextCursor(), 20);
    }

    /**
     * The last held score is the next cursor; with nothing held it is Long.MAX_VALUE.
     */
    private long getNextCursor() {
        if (scores.size() == 0) {
            return Long.MAX_VALUE;
        } else {
            return scores.get(scores.size() - 1);
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        // fresh feed list fetched
        if (event.getCode() == -2147155965) {
            FeedListResponse response = (FeedListResponse) event;
            if (!response.hasCause()) {
                applyResponse(response);
                // Compared with 20, the next-page size, whichever request this page answered.
                hasMore = response.getFeeds().size() >= 20;
            }
            // Listeners are notified on failure too, with success false and whatever error code
            // the response carries.
            boolean success = !response.hasCause();
            Integer errorCode = response.getErrorCode();
            for (FeedBundleList.ResultListener listener : bundleList.listeners) {
                listener.onResult(success, errorCode);
            }
        }
    }

    private void applyResponse(FeedListResponse response) {
        // Newest feeds from a Long.MAX_VALUE cursor go in front of what is already held; other
        // cursors append. In both cases scores stays parallel to feeds.
        if (response.getCursor() == Long.MAX_VALUE) {

            feeds.addAll(0, response.getFeeds());
            scores.addAll(0, response.getScores());
            comments.putAll(response.getComments());
            users.addAll(response.getUsers().values());

        } else {

            feeds.addAll(response.getFeeds());
            scores.addAll(response.getScores());
            comments.putAll(response.getComments());
            users.addAll(response.getUsers().values());
        }
    }
}
