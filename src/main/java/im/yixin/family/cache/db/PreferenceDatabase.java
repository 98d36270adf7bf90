/*
 * Stores per-account preferences as key-value rows in a preferences table and bind objects as
 * serialized blobs in a bean table, both inside the account's preferences.db. Three lazily built
 * stores share this database through getString and putString, each given its own key prefix.
 * getCurrent finds the instance owned by the current session's account cache, and clearTimeline
 * lets that cache drop timeline entries when it closes.
 */
package im.yixin.family.cache.db;

import android.content.Context;
import android.database.Cursor;

import im.yixin.common.database.SqlHelper;
import im.yixin.family.cache.base.PairCache;
import im.yixin.family.cache.pref.FamilyPreferences;
import im.yixin.family.cache.pref.FirstRunFlags;
import im.yixin.family.cache.pref.PreferenceStore;
import im.yixin.family.cache.pref.UserSettings;
import im.yixin.family.cache.AccountCache;
import im.yixin.family.db.PreferencesDatabase;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceDatabase extends PairCache implements PreferenceStore {
    private UserSettings commStore;
    private FamilyPreferences tlStore;
    private FirstRunFlags oneshotStore;

    public PreferenceDatabase(Context context, boolean create, String accountId) {
        super(context, create, new PreferencesDatabase(), accountId, "preferences.db");
    }

    /**
     * Returns null when there is no current session, when the session has no account cache, or
     * when that cache is not open.
     */
    public static PreferenceDatabase getCurrent() {
        PreferenceDatabase res = null;
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session != null) {
            AccountCache store = session.getStore();
            if (store != null)
                res = store.getPreferenceDb();
        }
        return res;
    }

    /**
     * Built on first use and reused afterwards, with comm_ as its prefix.
     */
    public UserSettings getCommStore() {
        if (commStore == null) {
            commStore = new UserSettings("comm_", this);
        }
        return commStore;
    }

    public FamilyPreferences getTlStore() {
        if (tlStore == null) {
            tlStore = new FamilyPreferences("tl_", this);
        }
        return tlStore;
    }

    public FirstRunFlags getOneshotStore() {
        if (oneshotStore == null) {
            oneshotStore = new FirstRunFlags("oneshot_", this);
        }
        return oneshotStore;
    }

    /**
     * Does nothing if the timeline store was never requested on this instance.
     */
    public void clearTimeline() {
        if (tlStore != null)
            tlStore.clear();
    }

    /**
     * The filter is prepended to the key, so filter tl_ and key x read the row keyed tl_x.
     */
    @Override
    public final String getString(String filter, String key) {
        return queryString(filter + key);
    }

    @Override
    public final void putString(String filter, String key, String val) {
        insertString(filter + key, val);
    }

    /**
     * Returns null when the key has no row or the query throws; the cursor is closed either way.
     */
    private String queryString(String key) {
        String result = null;
        Cursor c = null;
        try {
            c = store.queryWithArgs("select value from preferences where key=?", new String[]{key});
            if (c != null && c.moveToNext()) {
                result = c.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return result;
    }

    /**
     * Insert or replace keeps one row per key, overwriting any earlier value.
     */
    private void insertString(String key, String val) {
        store.execSql("insert or replace into preferences values(?, ?)", new Object[]{key, val});
    }

    /**
     * Reads every bean row whose beanname is the simple class name and parses each blob. A failure
     * is swallowed, so the list then holds only the rows parsed before it.
     */
    public final List<Common.UserBindObject> getUserBindObjects() {
        List<Common.UserBindObject> objs = new ArrayList<Common.UserBindObject>();
        Cursor c = null;
        try {
            c = store.queryWithArgs("select value from bean where beanname = ?", new String[]{Common.UserBindObject.class.getSimpleName()});
            if (c != null) {
                while (c.moveToNext()) {
                    Common.UserBindObject obj = Common.UserBindObject.parseFrom(c.getBlob(0));
                    objs.add(obj);
                }
            }
        } catch (Exception e) {
        } finally {
            SqlHelper.closeCursor(c);
        }

        return objs;
    }

    public final void saveUserBindObject(Common.UserBindObject info) {
        if (info != null) {
            List<Common.UserBindObject> infos = new ArrayList<>(1);
            infos.add(info);
            saveUserBindObjects(infos);
        }
    }

    public final void saveUserBindObjects(List<Common.UserBindObject> infos) {
        if (infos != null && infos.size() != 0) {
            // One multi-row insert, with args laid out three per object in column order.
            String sql = SqlHelper.buildInsertSql("bean", new String[]{"type", "beanname", "value"}, infos.size());
            Object[] args = new Object[infos.size() * 3];
            int i = 0;
            for (Common.UserBindObject info : infos) {
                String beanName = Common.UserBindObject.class.getSimpleName();
                // The type column joins the class name and the bind type's number, e.g.
                // UserBindObject with type 2 gives UserBindObject2.
                args[i++] = beanName + info.getType().getNumber();
                args[i++] = beanName;
                args[i++] = info.toByteArray();
            }

            store.execSql(sql, args);
        }
    }
}
