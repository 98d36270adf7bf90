package im.yixin.family.cache.base;

import android.content.Context;

import im.yixin.common.database.DatabaseSchema;

public class PairCache extends BaseCache {

    /**
     * The database file is located from both uid and name, and opening starts right away.
     */
    protected PairCache(Context context, boolean opInBackground, DatabaseSchema sample, String uid, String name) {
        super(create(context, opInBackground, sample, uid, name));
        this.isReady();
    }
}
