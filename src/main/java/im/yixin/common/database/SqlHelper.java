/*
 * Static wrappers around SQLiteDatabase calls that catch every exception instead of throwing it.
 * They try a call at most three times, and they retry only when the SQLiteException message
 * suggests a lock. Any other failure is logged or printed and ends the loop at once. Callers
 * therefore see failure only as a null or empty result or a missing write, never as an exception.
 */
package im.yixin.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import im.yixin.util.log.Logger;

public final class SqlHelper {

    public static Cursor query(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = null;
        // The loop ends on the first cursor or on any error that is not a lock. For example, a
        // syntax error stops after one try, while "database is locked" three times in a row gives
        // up with c still null.
        for (int i = 0; i < 3; i++) {
            boolean locked = false;
            try {
                c = db.rawQuery(sql, args);
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.info("db", "query sql:" + sql + " exception: " + e);
                locked = isLockError(e);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (locked) {
                Logger.warn("db", "locked");
            }
            if (c != null || !locked) {
                break;
            }
        }

        // Every query result, including a null after a failure, passes through CursorUtil.wrap
        // before it is returned.
        return CursorUtil.wrap(c);
    }

    public static void replace(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        // A write is retried only when it failed because of a lock. Success or any other error
        // ends the loop, so at most three attempts are made.
        for (int i = 0; i < 3; i++) {
            boolean success = false;
            boolean locked = false;
            try {
                db.replace(table, nullColumnHack, values);
                success = true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.info("db", "insert table:" + table + " values:" + values + " exception: " + e);
                locked = isLockError(e);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (locked) {
                Logger.warn("db", "locked");
            }
            if (success || !locked) {
                break;
            }
        }
    }

    /**
     * Builds one multi-row statement with a placeholder for each cell. For table t, columns {a,b}
     * and length 2, it gives "INSERT OR REPLACE INTO t(a,b) SELECT ?,? UNION SELECT ?,?", so the
     * caller must bind columns.length times length values in row order. Length must be at least
     * one for the statement to be complete.
     */
    public static String buildInsertSql(String table, String[] columns, int length) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO ");
        builder.append(table);

        // insert col
        builder.append('(');
        for (int index = 0; index < columns.length; index++) {
            builder.append(index > 0 ? "," : "");
            builder.append(columns[index]);
        }
        builder.append(')');
        // x select col
        for (int index = 0; index < length; index++) {
            builder.append(index > 0 ? " UNION SELECT " : " SELECT ");
            for (int cIndex = 0; cIndex < columns.length; cIndex++) {
                builder.append(cIndex > 0 ? ",?" : "?");
            }
        }
        return builder.toString();
    }

    public static void execSql(SQLiteDatabase db, String sql, Object[] args) {
        for (int i = 0; i < 3; i++) {
            boolean success = false;
            boolean locked = false;
            try {
                // A null args array selects the overload with no bind arguments, so statements
                // without placeholders can be run through the same retry loop.
                if (args != null) {
                    db.execSQL(sql, args);
                } else {
                    db.execSQL(sql);
                }
                success = true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.info("db", "exec sql:" + sql + " exception: " + e);
                locked = isLockError(e);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (locked) {
                Logger.warn("db", "locked");
            }
            if (success || !locked) {
                break;
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        // A null or already closed cursor is a no-op, and any error from close is printed but not
        // thrown.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        try {
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static final boolean isLockError(SQLiteException e) {
        String message = e.getMessage();
        // The test is a plain case-sensitive substring match on the exception message, so a null
        // or empty message is never treated as a lock.
        return !TextUtils.isEmpty(message) && message.contains("lock");
    }
}
