/*
 * Declares the preferences database at version 1 with two tables: preferences, a key-to-string
 * map, and bean, a blob store keyed by type. Both use IF NOT EXISTS creates and supply no upgrade
 * statements.
 */
package im.yixin.family.db;

import android.database.sqlite.SQLiteDatabase;

import im.yixin.common.database.DatabaseSchema;

public final class PreferencesDatabase extends DatabaseSchema {

    //      版本   注释
    private static final int[] versions = new int[]{
            1,      //  初始版本
    };

    public PreferencesDatabase() {
        // With a single entry the schema version is versions[0] = 1.
        super(buildSchemas(), versions[versions.length - 1]);
    }

    //----------------------------------------------------------------

    private static DatabaseSchema.TableSchema[] buildSchemas() {
        return new DatabaseSchema.TableSchema[]{
                preferencesTable(),
                beanTable(),
        };
    }

    //----------------------------------------------------------------
    private static DatabaseSchema.TableSchema preferencesTable() {
        return new DatabaseSchema.TableSchema("preferences")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // key is the primary key, so each key holds one row; varchar columns take
                        // TEXT affinity and SQLite does not enforce the 128 or 512 length.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS preferences(key varchar(128) PRIMARY KEY,value varchar(512))"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }

    private static DatabaseSchema.TableSchema beanTable() {
        return new DatabaseSchema.TableSchema("bean")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // type is the primary key, so there is one bean row per type; beanname
                        // sits as text next to the blob value.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS bean(type varchar(256) PRIMARY KEY,beanname text,value blob)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }
}
