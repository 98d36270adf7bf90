package im.yixin.common.database;

import android.content.Context;

public class SchemaDatabase extends DatabaseHelper {

    private final DatabaseSchema helper;

    /**
     * The version is read from helper before it is stored, so helper must be non-null.
     */
    public SchemaDatabase(Context context, DatabaseSchema helper, String name, String path, boolean create) {
        super(context, name, path, helper.getVersion(), create);
        this.helper = helper;
    }

    /**
     * The base class passes the already open database inside its transaction.
     */
    @Override
    protected final void onCreate(int version) {
        helper.onCreate(database, version);
    }

    @Override
    protected final void onUpgrade(int oldVersion, int newVersion) {
        helper.onUpgrade(database, oldVersion, newVersion);
    }
}
