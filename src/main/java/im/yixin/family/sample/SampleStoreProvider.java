/*
 * Supplies a FeedStore backed by SampleData for use without a live feed.
 */
package im.yixin.family.sample;

import im.yixin.family.feed3.FeedStore;
import im.yixin.family.proto.service.bundle.FeedBundle;

import java.util.List;

public class SampleStoreProvider {

    public static FeedStore createSampleStore() {
        return new FeedStore() {

            private List<FeedBundle> feeds;

            // Generates the list on first use only, so later size and getFeed calls see the same
            // 100 feeds.
            void ensureLoaded() {
                if (this.feeds == null) {
                    this.feeds = SampleData.buildSampleFeeds();
                }
            }

            @Override
            public void addListener(FeedStoreListener listener) {
                // 不进行回调
            }

            @Override
            public int size() {
                ensureLoaded();
                return feeds.size();
            }

            @Override
            public FeedBundle getFeed(int index) {
                ensureLoaded();
                return feeds.get(index);
            }
        };
    }
}
