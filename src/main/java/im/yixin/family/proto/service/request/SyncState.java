/*
 * Tracks per-account sync times and read states. Six sync times are cached in fields, and each is
 * persisted under a fixed string key in the sync database. load must run before the getters
 * reflect stored values. reset only zeroes the fields and leaves the database untouched, so a
 * later load brings the stored values back. Each setter updates its field first, then writes it,
 * so the field changes even without a database. Read states for family feeds and messages are
 * written under SyncKeys keys and announced with events.
 */
package im.yixin.family.proto.service.request;

import im.yixin.family.cache.AccountCache;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.cache.db.SyncDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.proto.service.SyncKeys;
import im.yixin.family.proto.service.event.feed.FeedPlaceEvent;
import im.yixin.family.proto.service.event2.FeedPayloadResponse;

public class SyncState {
    /**
     * Dependencies
     */

    private final AccountCache store;

    /**
     * Each time is 0 until load runs, after reset, or when no database was available at load.
     */
    private long uinfoTime;
    private long familiesTime;
    private long membersTime;

    private long uinfosTime;
    private long unreadFeedsTime;
    private long unreadMessagesTime;

    /**
     * Lifecycle
     */

    public SyncState(AccountCache store) {
        this.store = store;
    }

    public final void load() {
        // These keys must match the ones the setters write; for example "families" is used both
        // here and in setFamiliesTime.
        uinfoTime = loadTime("uinfo");
        familiesTime = loadTime("families");
        membersTime = loadTime("members");

        uinfosTime = loadTime("uinfos");
        unreadFeedsTime = loadTime("unread_feeds");
        unreadMessagesTime = loadTime("unread_messages");
    }

    public final void reset() {
        uinfoTime = 0;
        familiesTime = 0;
        membersTime = 0;

        uinfosTime = 0;
        unreadFeedsTime = 0;
        unreadMessagesTime = 0;
    }

    public final long getUinfoTime() {
        return uinfoTime;
    }

    public final long getFamiliesTime() {
        return familiesTime;
    }

    public final long getMembersTime() {
        return membersTime;
    }

    public final long getUinfosTime() {
        return uinfosTime;
    }

    public final long getUnreadFeedsTime() {
        return unreadFeedsTime;
    }

    public final long getUnreadMessagesTime() {
        return unreadMessagesTime;
    }

    /**
     * Unread values
     */

    public final ReadState getMessagesReadState() {
        // Reads the messages key, which is the same key saveMessagesReadState writes.
        return loadState(SyncKeys.messagesKey());
    }

    public final String getLastFamilyId() {
        PreferenceDatabase preferenceDB = store.getPreferenceDb();
        // Reads from the preference database rather than the sync database; null when that
        // database is absent.
        return preferenceDB != null ? preferenceDB.getTlStore().getLastFamilyId() : null;
    }

    /**
     * Time sync
     */

    public final void setUinfoTime(long time) {
        uinfoTime = time;
        saveTime("uinfo", time);
    }

    public final void setFamiliesTime(long time) {
        familiesTime = time;
        saveTime("families", time);
    }

    public final void setMembersTime(long time) {
        membersTime = time;
        saveTime("members", time);
    }

    public final void setUinfosTime(long time) {
        uinfosTime = time;
        saveTime("uinfos", time);
    }

    public final void setUnreadFeedsTime(long time) {
        unreadFeedsTime = time;
        saveTime("unread_feeds", time);
    }

    public final void setUnreadMessagesTime(long time) {
        unreadMessagesTime = time;
        saveTime("unread_messages", time);
    }

    /**
     * Local updates
     */

    public final void saveFamilyReadState(String familyId, ReadState state) {
        // Uses a per-family key; the event carries the family id and state, so listeners can
        // update that family alone.
        storeState(SyncKeys.feedsKey(familyId), state);

        FeedPlaceEvent event = new FeedPlaceEvent(familyId, state);
        postEvent(event);
    }

    public final void saveMessagesReadState(ReadState state) {
        storeState(SyncKeys.messagesKey(), state);

        // The event is posted even when there is no database and nothing was written.
        FeedPayloadResponse event = new FeedPayloadResponse(state);
        postEvent(event);
    }

    /**
     * Store
     */

    private long loadTime(String key) {
        SyncDatabase db = store.getSyncDb();
        // Falls back to 0 when there is no sync database.
        return db != null ? db.getTimeTag(key) : 0;
    }

    private void saveTime(String key, long time) {
        SyncDatabase db = store.getSyncDb();
        if (db != null) {
            db.putTimeTag(key, time);
        }
    }

    private ReadState loadState(String key) {
        SyncDatabase db = store.getSyncDb();
        return db != null ? db.getUnread(key) : null;
    }

    private void storeState(String key, ReadState state) {
        SyncDatabase db = store.getSyncDb();
        if (db != null) {
            db.saveUnread(key, state);
        }
    }

    /**
     * Events
     */

    private void postEvent(YXFEvent event) {
        YXFEventManager.getInstance().fire(event);
    }
}
