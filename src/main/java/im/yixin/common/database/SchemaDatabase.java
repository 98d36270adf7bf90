package im.yixin.common.database;

import android.content.Context;

public class SchemaDatabase extends DatabaseHelper {

    private final DatabaseSchema schema;

    /**
     * The version is read from schema before it is stored, so schema must be non-null.
     */
    public SchemaDatabase(Context context, DatabaseSchema schema, String name, String path, boolean create) {
        super(context, name, path, schema.getVersion(), create);
        this.schema = schema;
    }

    /**
     * The base class passes the already open database inside its transaction.
     */
    @Override
    protected final void onCreate(int version) {
        schema.onCreate(database, version);
    }

    @Override
    protected final void onUpgrade(int oldVersion, int newVersion) {
        schema.onUpgrade(database, oldVersion, newVersion);
    }
}
