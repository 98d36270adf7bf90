/*
 * Opens one SQLite file at a fixed path and keeps the handle in a field that stays null whenever
 * the database is unusable, so every query and write helper quietly does nothing, or returns null,
 * until open() succeeds. The create flag picks the mode: either open or create and then run the
 * subclass's onCreate or onUpgrade hook inside one transaction, or open only a file that is
 * already at the required version. Statements are passed to SqlHelper, which retries them when
 * SQLite reports a lock.
 */
package im.yixin.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.yixin.util.log.Logger;

import java.util.List;

public abstract class DatabaseHelper {
    /**
     * Subclasses use this handle inside onCreate and onUpgrade, which run while the open
     * transaction is active.
     */
    protected SQLiteDatabase database;
    private final Context context;
    private final String name;
    private final String path;
    private final int version;
    private final boolean create;

    public DatabaseHelper(Context context, String name, String path, int version, boolean create) {
        this.context = context;
        this.name = name;
        this.path = path;
        this.version = version;
        this.create = create;
    }

    /**
     * Returns true only when the chosen mode left a live handle, so callers must check the result
     * before they trust the other methods.
     */
    public final boolean open() {
        if (create) {
            openOrCreate(path, name, version);
        } else {
            openExisting(path, name, version);
        }
        return database != null;
    }

    public final void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * With this mode a file whose stored version is older is rejected, not upgraded; only the
     * create mode runs upgrades.
     */
    private void openExisting(String path, String name, int version) {
        try {
            database = SQLiteDatabase.openDatabase(path, null, 0);
            if (database.getVersion() < version) {
                // need upgrade
                database.close();
                database = null;
            }
        } catch (Throwable e) {
            // A failure to open is only logged, and open() then reports the result from the handle
            // field.
            Logger.info("db", "open database " + name + " only failed: " + e);
        }
    }

    private void openOrCreate(String path, String name, int version) {
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
        int oldVersion = database.getVersion();
        // A version that already matches needs no transaction, which keeps the common reopen path
        // cheap.
        if (oldVersion == version) { // skip
            return;
        }
        // need create or upgrade
        database.beginTransaction();
        try {
            if (oldVersion == 0) {
                // create
                Logger.info("db", "create database " + name);
                onCreate(version);
            } else if (oldVersion < version) {
                // upgrade
                Logger.info("db", "upgrade database " + name + " from " + oldVersion + " to " + version);
                onUpgrade(oldVersion, version);
            }
            // The version is written in the same transaction as the schema work. A throw from
            // onCreate or onUpgrade skips this line and rolls both back, the handle is dropped so
            // open() returns false, and the next open retries.
            database.setVersion(version);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.error("db", "create or upgrade database " + name + " error: " + e);
        } finally {
            database.endTransaction();
            // After the transaction ends, a stored version that differs from the target means the
            // schema work was rolled back, so the handle is dropped.
            if (database.getVersion() != version) {
                database.close();
                database = null;
            }
        }
    }

    protected abstract void onCreate(int version);

    protected abstract void onUpgrade(int oldVersion, int newVersion);

    public final Cursor query(String sql) {
        return database != null ? SqlHelper.query(database, sql, null) : null;
    }

    public final void execSql(String sql, Object... args) {
        if (database != null) {
            SqlHelper.execSql(database, sql, args);
        }
    }

    public final Cursor queryWithArgs(String sql, String... args) {
        return database != null ? SqlHelper.query(database, sql, args) : null;
    }

    /**
     * All rows share one transaction. SqlHelper.replace catches its own errors, so a row that
     * fails is skipped and the rows that worked are still committed.
     */
    public final void replaceAll(String table, String nullColumnHack, List<ContentValues> values) {
        if (database == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (ContentValues cv : values) {
                SqlHelper.replace(
                        database, table,
                        nullColumnHack, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }
}
