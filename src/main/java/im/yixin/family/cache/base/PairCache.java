/*
 * Database cache located by uid and name; the constructor opens it via isReady but drops the
 * result.
 */
package im.yixin.family.cache.base;

import android.content.Context;

import im.yixin.common.database.DatabaseSchema;

public class PairCache extends BaseCache {

    protected PairCache(Context context, boolean create, DatabaseSchema schema, String uid, String name) {
        super(create(context, create, schema, uid, name));
        this.isReady();
    }
}
