/*
 * Declares a version-1 database holding just a settings table, created with the same statement as
 * the settings table in FamilyDatabase and given no upgrade statements.
 */
package im.yixin.family.db;

import android.database.sqlite.SQLiteDatabase;

import im.yixin.common.database.DatabaseSchema;

public final class SettingsDatabase extends DatabaseSchema {

    private static final int[] versions = new int[]{
            1,      //  初始版本
    };

    public SettingsDatabase() {
        // The single entry makes the schema version 1.
        super(buildSchemas(), versions[versions.length - 1]);
    }

    //----------------------------------------------------------------

    private static DatabaseSchema.TableSchema[] buildSchemas() {
        return new DatabaseSchema.TableSchema[]{
                settingsTable()
        };
    }

    //----------------------------------------------------------------
    private static DatabaseSchema.TableSchema settingsTable() {
        return new DatabaseSchema.TableSchema("settings")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // One row per key through the primary key; varchar gives TEXT affinity and
                        // the length limits are not enforced by SQLite.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS settings(key varchar(128) PRIMARY KEY,value varchar(512))"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }
}
