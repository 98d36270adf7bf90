/*
 * Opens an account's timeline.db with a FeedDatabase helper; it adds nothing beyond its base
 * cache.
 */
package im.yixin.family.cache.db;

import android.content.Context;

import im.yixin.family.cache.base.PairCache;
import im.yixin.family.db.FeedDatabase;

public final class TimelineDatabase extends PairCache {

    public TimelineDatabase(Context context, boolean create, String accountId) {
        super(context, create, new FeedDatabase(), accountId, "timeline.db");
    }
}
