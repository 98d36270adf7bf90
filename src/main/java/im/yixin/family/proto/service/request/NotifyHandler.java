/*
 * Stores official notifications pushed by the server and keeps a single unread flag for them under
 * SyncKeys.officialNotifyKey. onNotify saves a non-empty batch and raises the flag. refresh and
 * reset lower it, and reset also deletes the stored notifies; each flag change posts an event.
 * getBundles reads back everything stored and keeps only notifies whose Any body holds a
 * FamilyOfficialNotify. Storage goes through the account's sync database and is skipped when there
 * is none.
 */
package im.yixin.family.proto.service.request;

import com.google.protobuf.Message;

import im.yixin.family.cache.AccountCache;
import im.yixin.family.cache.db.SyncDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.proto.service.SyncKeys;
import im.yixin.family.proto.service.bundle.OfficialNotifyBundle;
import im.yixin.family.proto.service.error.DefaultServiceError;
import im.yixin.family.protobuf.Sync.FamilyOfficialNotify;
import im.yixin.family.protobuf.Sync.Notify;

import java.util.ArrayList;
import java.util.List;

public class NotifyHandler {
    /**
     * These two shared constants are the only states this class ever saves; updateState picks
     * between them.
     */
    private static final ReadState enabledState = new ReadState(0L, 1);
    private static final ReadState disabledState = new ReadState(0L, 0);

    /**
     * Dependencies
     */

    private final AccountCache store;

    /**
     * Lifecycle
     */

    public NotifyHandler(AccountCache store) {
        this.store = store;
    }

    /**
     * Lifecycle hooks with no work to do.
     */
    public final void onStart() {
    }

    public final void onStop() {
    }

    /**
     * Public API
     */

    public final void onNotify(List<Notify> notifies) {
        // Null or empty lists are ignored entirely: nothing is stored and no event is posted.
        if (notifies != null && !notifies.isEmpty()) {
            handleNotifies(notifies);
        }
    }

    public static boolean isOfficialNotify(Notify n) {
        return isOfType(n, FamilyOfficialNotify.class);
    }

    public final List<OfficialNotifyBundle> getBundles() {
        List<OfficialNotifyBundle> bundles = new ArrayList<>();

        List<Notify> notifies = loadNotifies();
        if (notifies != null) {
            for (Notify notify : notifies) {
                // Notifies of other body types, or bodies that fail to unpack, are skipped; the
                // time comes from the outer Notify.
                FamilyOfficialNotify officialNotify = unpackBody(notify, FamilyOfficialNotify.class);
                if (officialNotify != null) {
                    bundles.add(new OfficialNotifyBundle(officialNotify, notify.getTime()));
                }
            }
        }

        return bundles;
    }

    public final void reset() {
        // Stored notifies are cleared first, then the flag is lowered and the event posted; the
        // event fires even when there is no database.
        deleteNotifies();
        updateState(false);
    }

    public final boolean hasPending() {
        ReadState state = getState();
        // False when there is no database or no saved state.
        return state != null && state.getUnreadCount() > 0;
    }

    public final void refresh() {
        updateState(false);
    }

    /**
     * Notify handling
     */

    private void handleNotifies(List<Notify> notifies) {
        if (notifies == null || notifies.isEmpty()) {
            return;
        }

        storeNotifies(notifies);
        // The flag is raised only after the batch is stored.
        updateState(true);
    }

    private void updateState(boolean hasNewNotify) {
        // Any new batch sets the same enabled state whatever its size; counts do not add up, so
        // two batches of five leave the same state as one.
        ReadState state = hasNewNotify ? enabledState : disabledState;
        saveState(SyncKeys.officialNotifyKey(), state);

        DefaultServiceError event = new DefaultServiceError();
        postEvent(event);
    }

    private ReadState getState() {
        return getStateFor(SyncKeys.officialNotifyKey());
    }

    /**
     * Store
     */

    private List<Notify> loadNotifies() {
        SyncDatabase db = store.getSyncDb();
        return db != null ? db.getNotifies() : null;
    }

    private boolean storeNotifies(List<Notify> notifies) {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.saveNotifies(notifies);
        return true;
    }

    private boolean deleteNotifies() {
        SyncDatabase db = store.getSyncDb();
        if (db == null) {
            return false;
        }
        db.clearNotifies();
        return true;
    }

    private ReadState getStateFor(String key) {
        SyncDatabase db = store.getSyncDb();
        return db != null ? db.getUnread(key) : null;
    }

    private void saveState(String key, ReadState state) {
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

    /**
     * Helpers
     */

    private static <T extends Message> boolean isOfType(Notify n, Class<T> clazz) {
        // Checks the packed type without unpacking the bytes.
        return n.getBody().is(clazz);
    }

    private static <T extends Message> T unpackBody(Notify n, Class<T> clazz) {
        try {
            // Any.unpack can throw on malformed bytes; the error is printed and null returned, so
            // one bad record does not abort getBundles.
            return n.getBody().is(clazz) ? n.getBody().unpack(clazz) : null;
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        }
    }
}
