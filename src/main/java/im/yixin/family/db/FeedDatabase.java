/*
 * Declares the feed database schema at version 1: a Feeds table and a FeedResources table, each
 * created in one statement with IF NOT EXISTS and with no upgrade statements.
 */
package im.yixin.family.db;

import android.database.sqlite.SQLiteDatabase;

import im.yixin.common.database.DatabaseSchema;

public final class FeedDatabase extends DatabaseSchema {

    //      版本   注释
    private static final int[] versions = new int[] {
            1,      // 初始版本
    };

    public FeedDatabase() {
        // With one entry, versions[versions.length-1] is versions[0] = 1.
        super(buildSchemas(), versions[versions.length-1]);
    }

    //----------------------------------------------------------------

    private static DatabaseSchema.TableSchema[] buildSchemas() {
        return new DatabaseSchema.TableSchema[] {
                feedsTable(),                   //记录
                feedResourcesTable(),           //记录动态相关的各类资源
        };
    }

    //----------------------------------------------------------------

    private static DatabaseSchema.TableSchema feedsTable() {
        return new DatabaseSchema.TableSchema("Feeds")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // id INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so
                        // inserting without an id assigns the next one; location, address and
                        // shoot_time sit beside the content columns.
                        return new String[] {
                                "CREATE TABLE IF NOT EXISTS Feeds(id INTEGER PRIMARY KEY, type INTEGER, uid INTEGER, family_id TEXT, desc TEXT, lat REAL, lon REAL, city TEXT, province TEXT, country TEXT, address TEXT, shoot_time INTEGER)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        // No upgrade statements; both tables exist from version 1.
                        return null;
                    }
                });
    }

    private static DatabaseSchema.TableSchema feedResourcesTable() {
        return new DatabaseSchema.TableSchema("FeedResources")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // Same location and time columns as Feeds, plus feed_id and content;
                        // family_id is declared INTEGER here but TEXT in Feeds, giving the two
                        // columns different affinities.
                        return new String[] {
                                "CREATE TABLE IF NOT EXISTS FeedResources(id INTEGER PRIMARY KEY, type INTEGER, uid INTEGER, feed_id INTEGER, family_id INTEGER, content TEXT, lat REAL, lon REAL, city TEXT, province TEXT, country TEXT, address TEXT, shoot_time INTEGER)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }
}
