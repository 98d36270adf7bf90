package im.yixin.common.database;

import android.database.Cursor;

/**
 * Cursor helpers for the query results of {@link SqlHelper}.
 */
public final class CursorUtil {

    /**
     * The cursor handed to callers of a query; null stays null.
     */
    public static Cursor wrap(Cursor cursor) {
        return cursor;
    }
}
