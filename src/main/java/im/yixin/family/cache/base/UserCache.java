/*
 * Database cache for a uid: the uid is passed as the name, and the constructor tries isReady,
 * ignoring its result.
 */
package im.yixin.family.cache.base;

import android.content.Context;

import im.yixin.common.database.DatabaseSchema;

public class UserCache extends BaseCache {

    protected UserCache(Context context, boolean create, DatabaseSchema schema, String uid) {
        super(create(context, create, schema, uid));
        this.isReady();
    }
}
