/*
 * Holds the three per-account databases (sync, timeline and preferences), creates all of them
 * together in open and releases them in close. Callers open it for one account id, then reach the
 * sync and preference databases through the getters.
 */
package im.yixin.family.cache;

import android.content.Context;

import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.cache.db.SyncDatabase;
import im.yixin.family.cache.db.TimelineDatabase;

public final class AccountCache {

    private SyncDatabase syncDb;

    private TimelineDatabase timelineDb;

    private PreferenceDatabase preferenceDb;

    public final SyncDatabase getSyncDb() {
        return syncDb;
    }

    public final PreferenceDatabase getPreferenceDb() {
        return preferenceDb;
    }

    public final void open(Context context, String accountId) {
        syncDb = new SyncDatabase(context, true, accountId);
        timelineDb = new TimelineDatabase(context, true, accountId);
        preferenceDb = new PreferenceDatabase(context, true, accountId);
    }

    /**
     * Tests only the sync database, which open sets first and close sets back to null.
     */
    public final boolean isOpen() {
        return syncDb != null;
    }

    public final void close() {
        if (syncDb != null) {
            syncDb.close();
            syncDb = null;
        }
        if (timelineDb != null) {
            timelineDb.close();
            timelineDb = null;
        }
        if (preferenceDb != null) {
            // The timeline preference entries are cleared while the database is still open, before
            // it is closed.
            preferenceDb.clearTimeline();
            preferenceDb.close();
            preferenceDb = null;
        }
    }
}
