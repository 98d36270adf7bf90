/*
 * Keeps one shared settings database; getInstance returns null until initialize runs, and each
 * initialize replaces the instance.
 */
package im.yixin.family.cache;

import android.content.Context;

import im.yixin.family.cache.db.SettingsDatabase;

public final class SettingsHolder {

    private static SettingsDatabase instance;

    public static void initialize(Context context) {
        instance = new SettingsDatabase(context, true);
    }

    public static SettingsDatabase getInstance() {
        return instance;
    }
}
