package im.yixin.common.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of one database, each with the versions that changed it, and the database version.
 */
public abstract class DatabaseSchema {

    private final TableSchema[] tables;
    private final int version;

    protected DatabaseSchema(TableSchema[] tables, int version) {
        this.tables = tables;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Runs, for each table, the create SQL of its last version not above version.
     */
    public void onCreate(SQLiteDatabase db, int version) {
        for (TableSchema table : tables) {
            TableVersion cur = table.getVersion(version);
            if (cur != null) {
                execSql(db, cur.getCreateSql(db));
            }
        }
    }

    /**
     * A table with no version up to oldVersion is created as of newVersion. A table whose version
     * changed between the two runs the upgrade SQL of its newer version.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (TableSchema table : tables) {
            TableVersion prev = table.getVersion(oldVersion);
            TableVersion cur = table.getVersion(newVersion);
            if (cur == null) {
                continue;
            }
            if (prev == null) {
                execSql(db, cur.getCreateSql(db));
            } else if (prev != cur) {
                execSql(db, cur.getUpgradeSql(db, prev));
            }
        }
    }

    private static void execSql(SQLiteDatabase db, String[] sqls) {
        if (sqls == null) {
            return;
        }
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    /**
     * One table: its versions, added in ascending order.
     */
    public static final class TableSchema {
        private final String name;
        private final List<TableVersion> versions = new ArrayList<TableVersion>();

        public TableSchema(String name) {
            this.name = name;
        }

        public TableSchema addVersion(TableVersion version) {
            versions.add(version);
            return this;
        }

        /**
         * The last version not above the given one, or null if the table did not exist then.
         */
        private TableVersion getVersion(int version) {
            TableVersion result = null;
            for (TableVersion v : versions) {
                if (v.version <= version) {
                    result = v;
                }
            }
            return result;
        }
    }

    /**
     * The SQL that creates a table as of one database version, or upgrades it to that version.
     */
    public static abstract class TableVersion {
        private final int version;

        public TableVersion(int version) {
            this.version = version;
        }

        /**
         * The statements that create the table as of this version; null runs nothing.
         */
        protected abstract String[] getCreateSql(SQLiteDatabase db);

        /**
         * The statements that bring the table from prev to this version; null runs nothing.
         */
        protected abstract String[] getUpgradeSql(SQLiteDatabase db, TableVersion prev);
    }
}
