/*
 * Read-only, position-indexed view of an ordered feed list, with listeners told of full reloads
 * and of single feeds being added, updated or removed.
 */
package im.yixin.family.feed3;

import im.yixin.family.proto.service.bundle.FeedBundle;

public interface FeedStore {
    interface FeedStoreListener {
        void onDataChanged();

        void onFeedUpdated(FeedBundle feed);

        void onFeedRemoved(FeedBundle feed);

        void onFeedAdded(FeedBundle feedBundle);
    }

    int size();

    FeedBundle getFeed(int position);

    void addListener(FeedStoreListener listener);
}
