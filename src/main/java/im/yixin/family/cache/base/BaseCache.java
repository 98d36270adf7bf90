/*
 * Holds one database handle, fixed at construction, plus static factories that build it from a
 * storage path. A factory looks the path up through StorageHelper.FileDirs and yields a
 * SchemaDatabase, or null when that path is null or empty, so store may be null. isReady and close
 * both guard against that null.
 */
package im.yixin.family.cache.base;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.common.database.DatabaseHelper;
import im.yixin.common.database.DatabaseSchema;
import im.yixin.common.database.SchemaDatabase;
import im.yixin.family.storage.StorageHelper;

/**
 * 一个已打开的数据库。
 */
public abstract class BaseCache {

    protected final DatabaseHelper store;

    protected BaseCache(DatabaseHelper store) {
        this.store = store;
    }

    /**
     * 工作方法，务必检查返回结果，保证数据库实例已准备好！
     */
    public final boolean isReady() {
        // Each call goes to open(); a null store short-circuits to false.
        return store != null && store.open();
    }

    /**
     * 关闭数据库。之后不能继续使用，除非再次打开。
     */
    public final void close() {
        if (this.store != null) {
            this.store.close();
        }
    }

    //----------------------------------------------------------------

    protected static DatabaseHelper create(Context context, boolean create, DatabaseSchema schema, String uid, String name) {
        String path = lookupPath(context, uid, name);
        // The create flag and schema pass straight to SchemaDatabase; name serves as both the
        // database name and a part of the path lookup.
        return TextUtils.isEmpty(path) ? null : new SchemaDatabase(context, schema, name, path, create);
    }

    protected static DatabaseHelper create(Context context, boolean create, DatabaseSchema schema, String name) {
        String path = lookupPath(context, name);
        return TextUtils.isEmpty(path) ? null : new SchemaDatabase(context, schema, name, path, create);
    }

    private static String lookupPath(Context context, String uid, String name) {
        return StorageHelper.FileDirs.getFile(context, uid, name);
    }

    private static String lookupPath(Context context, String name) {
        return StorageHelper.FileDirs.getFile(context, name);
    }
}
