/*
 * Keeps an in-memory list of feed bundles in step with events from the shared YXFEventManager and
 * exposes it through FeedStore views whose listeners hear every change. loadLatest and loadMore
 * ask feedService for a page through a FeedCursor; the matching list event later either replaces
 * the list or appends to it, and also drives the onCountChanged and onLoadFailed hooks. Other
 * events remove a feed, insert a newly published one, swap in an updated bundle, or add or drop a
 * like or comment, each followed by the matching listener callback. register must run before any
 * of this, since onEvent is only reached through the event manager.
 */
package im.yixin.family.feed3;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.feed.event.FeedPublishEvent;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.bundle.FeedBundleFactory;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleListEvent;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.proto.service.streamfeed.FeedCursor;
import im.yixin.family.protobuf.Common;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedController implements YXFEventManager.Listener {
    /**
     * LinkedList, so getFeed and indexOf walk the list; every position-based call here costs time
     * linear in the list length.
     */
    private final List<FeedBundle> feeds = new LinkedList<FeedBundle>();
    /**
     * Filled through any FeedStore view; every mutation below notifies all entries in the order
     * they were added.
     */
    private final List<FeedStore.FeedStoreListener> listeners = new ArrayList<FeedStore.FeedStoreListener>();
    private final FamilyFeedManager feedService;
    /**
     * Null until register runs; unregister hands it back to the event manager.
     */
    private Object listenerToken;

    public FeedController(FamilyFeedManager feedService) {
        this.feedService = feedService;
    }

    /**
     * Each call returns a new view, but all views read and register against the same feeds and
     * listeners fields, so reads are live rather than a copy.
     */
    public final FeedStore getFeedStore() {
        return new FeedStore() {
            @Override
            public void addListener(FeedStore.FeedStoreListener listener) {
                listeners.add(listener);
            }

            @Override
            public int size() {
                return feeds.size();
            }

            @Override
            public FeedBundle getFeed(int position) {
                return feeds.get(position);
            }
        };
    }

    /**
     * Pair with unregister, which passes back the token stored here.
     */
    public final void register() {
        listenerToken = YXFEventManager.getInstance().register(this);
    }

    public final void unregister() {
        YXFEventManager.getInstance().unregister(listenerToken);
    }

    public static int getPageSize() {
        return 10;
    }

    /**
     * Long.MAX_VALUE is the value applyFeeds checks for when deciding to replace the list instead
     * of appending.
     */
    public final void loadLatest() {
        FeedCursor cursor = new FeedCursor(Long.MAX_VALUE, 30, true);
        feedService.loadFeeds(cursor);
    }

    public final void loadMore() {
        // Continues from the last entry's score; on an empty list getLastFeedScore gives
        // Long.MAX_VALUE, so this then asks for the same start as loadLatest.
        FeedCursor cursor = new FeedCursor(getLastFeedScore(), 30, true);
        feedService.loadFeeds(cursor);
    }

    /**
     * Empty hook for subclasses, called after each successful list event with that page's bundle
     * count, not the total list size.
     */
    protected void onCountChanged(int count) {
    }

    protected void onLoadFailed(Integer errorCode) {
    }

    @Override
    public final void onEvent(YXFEvent event) {
        // Each case casts to the event type tied to its code and first checks feedService.matches,
        // so events meant for another feed service are ignored; most cases also skip events
        // carrying a cause. Codes not listed fall to default and do nothing.
        switch (event.getCode()) {
            case -2147418110: {
                FeedDetailEvent feedEvent = (FeedDetailEvent) event;
                if (feedService.matches(feedEvent) && !feedEvent.hasCause()) {
                    removeFeed(feedEvent.getFeedId());
                }
                break;
            }
            case -2147418109: {
                FeedBundleListEvent feedBundleListEvent = (FeedBundleListEvent) event;
                if (feedService.matches(feedBundleListEvent)) {
                    if (feedBundleListEvent.hasCause()) {
                        // On failure, the result code goes to onLoadFailed and the list is left
                        // unchanged.
                        onLoadFailed(feedBundleListEvent.getErrorCode());
                    } else {
                        // Apply first so the list already holds the new page when onCountChanged
                        // runs.
                        applyFeeds(feedBundleListEvent.getBundles(), feedBundleListEvent.getTimestamp());
                        onCountChanged(feedBundleListEvent.getBundleCount());
                    }
                }
                break;
            }
            case -2147418108: {
                CommentEvent feedEvent = (CommentEvent) event;
                if (feedService.matches(feedEvent) && !feedEvent.hasCause()) {
                    addComment(feedEvent.getComment());
                }
                break;
            }
            case -2147418107: {
                FeedPageEvent feedEvent = (FeedPageEvent) event;
                if (feedService.matches(feedEvent) && !feedEvent.hasCause()) {
                    removeLikeOrComment(feedEvent.getFeedId(), feedEvent.getCommentId(), feedEvent.isLike());
                }
                break;
            }
            case -2147418106: {
                FeedBundleEvent feedEvent = (FeedBundleEvent) event;
                if (feedService.matches(feedEvent) && !feedEvent.hasCause()) {
                    updateFeed(feedEvent.getBundle());
                }
                break;
            }
            case -1878982654: {
                FeedPublishEvent feedEvent = (FeedPublishEvent) event;
                // Publish events are filtered by family id rather than by the event itself; a null
                // feed object or an id of 0 or below is ignored.
                if (feedService.matches(feedEvent.getFamilyId())) {
                    Common.FeedObject feedObject = feedEvent.getFeedObject();
                    if (feedObject != null && feedObject.getId() > 0) {
                        removeFeed(feedObject.getId());
                    }
                }
                break;
            }
            case -1878982651: {
                FeedPublishEvent feedEvent = (FeedPublishEvent) event;
                if (feedService.matches(feedEvent.getFamilyId())) {
                    Common.FeedObject feedObject = feedEvent.getFeedObject();
                    //插入新的feed
                    if (feedObject != null && feedObject.getId() > 0) {
                        // Builds a bundle from only the author uid and the feed object, passing
                        // null for the other parts; insertFeed drops it if the id is already
                        // listed.
                        insertFeed(FeedBundleFactory.fromParts(feedObject.getUid(), feedObject, null, null, null));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Example: scores [90, 70, 40] give 40 as the next cursor; an empty list gives Long.MAX_VALUE.
     */
    private long getLastFeedScore() {
        // The cursor pages by score.
        return feeds.size() == 0 ? Long.MAX_VALUE : feeds.get(feeds.size() - 1).getScore();
    }

    private void applyFeeds(List<FeedBundle> feedBundleList, long cursorScore) {
        // A Long.MAX_VALUE timestamp marks a first page and replaces the list; any other value
        // appends the page as is, without checking ids already present. Listeners get a single
        // onDataChanged for the whole batch either way.
        if (cursorScore == Long.MAX_VALUE) {
            feeds.clear();
            feeds.addAll(feedBundleList);
        } else {
            feeds.addAll(feedBundleList);
        }
        for (FeedStore.FeedStoreListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    private void insertFeed(FeedBundle bundle) {
        int index;
        // A feed already in the list is left alone and no listener is notified.
        int idx = indexOf(bundle.getFeedId());
        if (idx != -1) {
            return;
        }
        //按 score 从大到小插入
        for (index = 0; index < feeds.size(); index++) {
            FeedBundle feedBundle = feeds.get(index);
            if (null != feedBundle) {
                // Stops at the first entry whose score is not above the new one, so ties go in
                // front. Example: scores [90, 70, 40] with a new 70 insert at index 1; a new 10
                // runs past the end and lands at index 3. Null entries are skipped over.
                if (bundle.getScore() >= feedBundle.getScore()) {
                    break;
                }
            }
        }
        feeds.add(index, bundle);
        for (FeedStore.FeedStoreListener listener : listeners) {
            listener.onFeedAdded(bundle);
        }
    }

    private void addComment(Common.CommentObject comment) {
        // A comment for a feed not in the list is dropped; otherwise the bundle is changed in
        // place and listeners get the same object.
        int idx = indexOf(comment.getFeedId());
        if (idx != -1) {
            FeedBundle bundle = feeds.get(idx);
            bundle.addComment(comment);
            for (FeedStore.FeedStoreListener listener : listeners) {
                listener.onFeedUpdated(bundle);
            }
        }
    }

    private void updateFeed(FeedBundle bundle) {
        // Only replaces a feed already present, keeping its position; an unknown id is not
        // inserted.
        int idx = indexOf(bundle.getFeedId());
        if (idx != -1) {
            replaceFeed(idx, bundle);
            for (FeedStore.FeedStoreListener listener : listeners) {
                listener.onFeedUpdated(bundle);
            }
        }
    }

    private void removeFeed(long feedId) {
        int idx = indexOf(feedId);
        if (idx != -1) {
            // The removed bundle, not the id, goes to the listeners.
            FeedBundle bundle = feeds.remove(idx);
            for (FeedStore.FeedStoreListener listener : listeners) {
                listener.onFeedRemoved(bundle);
            }
        }
    }

    private void removeLikeOrComment(long feedId, long commentId, boolean isLike) {
        int idx = indexOf(feedId);
        if (idx != -1) {
            // isLike picks which collection to edit; the bundle's return value says whether
            // anything was removed, and listeners are told only when it is true.
            boolean changed = isLike ? feeds.get(idx).removeLike(commentId)
                    : feeds.get(idx).removeComment(commentId);
            if (changed) {
                FeedBundle bundle = feeds.get(idx);
                for (FeedStore.FeedStoreListener listener : listeners) {
                    listener.onFeedUpdated(bundle);
                }
            }
        }
    }

    /**
     * Returns the first position whose getFeedId equals feedId, or -1 when there is none.
     */
    private int indexOf(long feedId) {
        int idx = -1;
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getFeedId() == feedId) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    private void replaceFeed(int idx, FeedBundle bundle) {
        this.feeds.set(idx, bundle);
    }

}
