/*
 * Declares the schema of the family database: seven tables and a version list whose last entry, 3,
 * becomes the schema version. Each table registers a single TableVersion tagged with the version
 * that introduced it, so settings, timetag, uinfos, families and members belong to version 1,
 * unread to 2 and notify_official to 3. Every table supplies only create statements, written with
 * IF NOT EXISTS, and returns null for upgrade statements.
 */
package im.yixin.family.db;

import android.database.sqlite.SQLiteDatabase;

import im.yixin.common.database.DatabaseSchema;

public final class FamilyDatabase extends DatabaseSchema {

    //      版本   注释
    private static final int[] versions = new int[]{
            1,      //  初始版本
            2,      //  未读家庭
            3,      //  官方通知账号缓存表
    };

    public FamilyDatabase() {
        // versions[versions.length - 1] picks the newest entry, here versions[2] = 3; appending 4
        // to the list raises the schema version with no other change here.
        super(buildSchemas(), versions[versions.length - 1]);
    }

    //----------------------------------------------------------------

    private static DatabaseSchema.TableSchema[] buildSchemas() {
        // Adding a table means adding its builder here; a builder left out of this array is never
        // passed to the base schema.
        return new DatabaseSchema.TableSchema[]{
                settingsTable(),
                timetagTable(),
                uinfosTable(),
                familiesTable(),
                membersTable(),
                unreadTable(),
                notifyOfficialTable(),
        };
    }

    //----------------------------------------------------------------
    private static DatabaseSchema.TableSchema settingsTable() {
        return new DatabaseSchema.TableSchema("settings")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // key is the primary key, so SQLite keeps one row per key; varchar
                        // contains CHAR, giving TEXT affinity, and the length limits are not
                        // enforced.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS settings(key varchar(128) PRIMARY KEY,value varchar(512))"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        // Returns null, meaning no upgrade statements are supplied; each table
                        // here does the same.
                        return null;
                    }
                });
    }

    private static DatabaseSchema.TableSchema timetagTable() {
        return new DatabaseSchema.TableSchema("timetag")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // The declared type long has no INT in it, so SQLite gives value NUMERIC
                        // affinity, which still keeps whole numbers as integers.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS timetag(tag varchar(64) PRIMARY KEY,value long)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }

    //----------------------------------------------------------------
    private static DatabaseSchema.TableSchema uinfosTable() {
        return new DatabaseSchema.TableSchema("uinfos")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // uinfos, families and unread all share this id-to-blob layout.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS uinfos(id varchar(256) PRIMARY KEY,value blob)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }

    private static DatabaseSchema.TableSchema familiesTable() {
        return new DatabaseSchema.TableSchema("families")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // The trailing comma in the array is allowed by Java and adds no element.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS families(id varchar(256) PRIMARY KEY,value blob)",
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }

    private static DatabaseSchema.TableSchema membersTable() {
        return new DatabaseSchema.TableSchema("members")
                .addVersion(new TableVersion(versions[0]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // Unlike the other id-to-blob tables, members adds an fid column beside
                        // id.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS members(id varchar(256) PRIMARY KEY,fid varchar(256),value blob)",
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }

    //----------------------------------------------------------------
    private static DatabaseSchema.TableSchema unreadTable() {
        return new DatabaseSchema.TableSchema("unread")
                .addVersion(new TableVersion(versions[1]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS unread(id varchar(256) PRIMARY KEY,value blob)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }


    //----------------------------------------------------------------
    private static DatabaseSchema.TableSchema notifyOfficialTable() {
        return new DatabaseSchema.TableSchema("notify_official")
                .addVersion(new TableVersion(versions[2]) {
                    @Override
                    protected String[] getCreateSql(final SQLiteDatabase db) {
                        // id long PRIMARY KEY is not the INTEGER PRIMARY KEY form, so it is a
                        // separate unique key rather than the rowid; the time index serves lookups
                        // and ordering by time.
                        return new String[]{
                                "CREATE TABLE IF NOT EXISTS notify_official(id long PRIMARY KEY,time long,value blob)",
                                "CREATE INDEX IF NOT EXISTS notify_official_time ON notify_official(time)"
                        };
                    }

                    @Override
                    protected String[] getUpgradeSql(final SQLiteDatabase db, TableVersion prev) {
                        return null;
                    }
                });
    }
}
