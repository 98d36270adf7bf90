/*
 * Checks two kinds of persistence. The settings holder must write the last signed-in country and
 * mobile so that a fresh initialize reads them back. A schema database opened over a file created
 * at version 1 must upgrade it in place: an existing time tag row is kept, and the unread and
 * notify_official tables are added.
 */
package im.yixin.family.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.yixin.app.AppPaths;
import im.yixin.common.database.SchemaDatabase;
import im.yixin.family.db.FamilyDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The settings stores: what is written is read back after the database is opened again, and an
 * older per-account database is upgraded with its rows kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPaths.init(app, "");
    }

    @Test
    public void settingsAreReadBackAfterReopening() {
        SettingsHolder.initialize(app);
        SettingsHolder.getInstance().setLastAuthedCountryAndMobile("852", "61234567");
        // Closing before initializing again means the values asserted below must have been written
        // out, not just held by the closed instance.
        SettingsHolder.getInstance().close();

        SettingsHolder.initialize(app);
        assertEquals("852", SettingsHolder.getInstance().getLastAuthedCountry());
        assertEquals("61234567", SettingsHolder.getInstance().getLastAuthedMobile());
    }

    @Test
    public void versionOneAccountDatabaseIsUpgradedKeepingItsRows() {
        File file = new File(app.getFilesDir(), "trump.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Creates the version 1 schema directly on a bare SQLite file and adds one row, so the
        // upgrade has data it must keep.
        new FamilyDatabase().onCreate(old, 1);
        old.execSQL("insert into timetag(tag, value) values(?, ?)", new Object[]{"families", 42L});
        // setVersion writes SQLite's user_version, the number the store opened below sees as the
        // file's version.
        old.setVersion(1);
        old.close();

        // Reopening the same file through the app's database class is the point where the version
        // 1 file is expected to be upgraded.
        SchemaDatabase store = new SchemaDatabase(app, new FamilyDatabase(), "trump.db", file.getPath(), true);
        store.open();
        Cursor tag = store.queryWithArgs("select value from timetag where tag = ?", "families");
        tag.moveToNext();
        assertEquals(42L, tag.getLong(0));
        tag.close();
        // sqlite_master lists every table in the file, so a count of 2 means neither added table
        // is missing after the upgrade.
        Cursor tables = store.query("select count(*) from sqlite_master where name in ('unread', 'notify_official')");
        tables.moveToNext();
        assertEquals(2, tables.getInt(0));
        tables.close();
        store.close();
    }
}
