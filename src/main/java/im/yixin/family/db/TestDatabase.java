/*
 * Declares a version-1 database with one test table mapping string keys to string values, created
 * if missing and with no upgrade statements.
 */
package im.yixin.family.db;

import android.database.sqlite.SQLiteDatabase;

import im.yixin.common.database.DatabaseSchema;

public final class TestDatabase extends DatabaseSchema {

    //      版本   注释
    private static final int[] versions = new int[]{
            1,      //  初始版本
    };

    public TestDatabase() {
        // versions[0] = 1 is the schema version.
        super(buildSchemas(), versions[versions.length - 1]);
    }

    //----------------------------------------------------------------

    private static DatabaseSchema.TableSchema[] buildSchemas() {
        return new DatabaseSchema.TableSchema[]{
                testTable()
        };
    }

    private static DatabaseSchema.TableSchema testTable() {
        return new DatabaseSchema.TableSchema("test")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // Same key/value shape as the settings tables: key is the primary key, so
                        // a plain INSERT of an existing key fails the primary key constraint.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS test(key varchar(128) PRIMARY KEY,value varchar(512))"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }

}
