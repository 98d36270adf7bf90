/*
 * Stores plain string key-value pairs in the test table of test.db, which is not tied to any user.
 * saveKeyValues writes a batch in one insert, and getKeyValues reads every row back as KeyValue
 * objects.
 */
package im.yixin.family.cache.db;

import android.content.Context;
import android.database.Cursor;

import im.yixin.common.database.SqlHelper;
import im.yixin.family.cache.base.UserCache;

import java.util.ArrayList;
import java.util.List;

public final class TestDatabase extends UserCache {

    public TestDatabase(Context context, boolean create) {
        super(context, create, new im.yixin.family.db.TestDatabase(), "test.db");
    }

    /**
     * 批量保存测试数据
     */
    public final void saveKeyValues(List<KeyValue> list) {
        // Null or empty lists write nothing; otherwise args alternate key and value, two per pair.
        if (list != null && list.size() != 0) {
            String sql = SqlHelper.buildInsertSql("test", new String[]{"key", "value"}, list.size());
            Object[] args = new Object[list.size() * 2];
            int i = 0;
            for (KeyValue k : list) {
                args[i++] = k.key;
                args[i++] = k.value;
            }

            store.execSql(sql, args);
        }
    }

    /**
     * 查询测试数据
     */
    public final List<KeyValue> getKeyValues() {
        List<KeyValue> list = new ArrayList<KeyValue>();
        Cursor c= null;
        try {
            // Columns are read by position, so the table must keep key as column 0 and value as
            // column 1.
            c = store.query("select * from test");
            if (c != null) {
                while (c.moveToNext()) {
                    KeyValue kv = new KeyValue();
                    kv.key = c.getString(0);
                    kv.value = c.getString(1);

                    list.add(kv);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return list;
    }


    /**
     * 测试数据类
     */
    public static final class KeyValue {
        /**
         * Holds one row; getKeyValues fills both fields directly.
         */
        public String key;
        public String value;
    }
}
