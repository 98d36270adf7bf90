/*
 * Keeps app-wide settings that do not depend on the signed-in user, as string key-value rows in
 * settings.db. Every typed getter and setter goes through getSetting and setSetting. Numbers are
 * stored as decimal text and parsed back, with a default when the row is missing or is not a
 * number.
 */
package im.yixin.family.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.app.AppDelegate;
import im.yixin.util.PackageUtil;
import im.yixin.common.database.SqlHelper;
import im.yixin.family.cache.base.UserCache;

/**
 * 保存用户无关通用数据
 *
 */
public final class SettingsDatabase extends UserCache {

    public SettingsDatabase(Context context, boolean create) {
        super(context, create, new im.yixin.family.db.SettingsDatabase(), "settings.db");
    }


    public final String getLastAuthedUser() {
        return getSetting("last_authed_user");
    }

    public final void setLastAuthedUser(String userID) {
        setSetting("last_authed_user", userID);
    }

    public final String getLastAuthedMobile() {
        return getSetting("last_authed_mobile");
    }

    public final String getLastAuthedCountry() {
        return getSetting("last_authed_country");
    }

    /**
     * Writes two separate rows, country first and then mobile.
     */
    public final void setLastAuthedCountryAndMobile(String countryCode, String mobile) {
        setSetting("last_authed_country", countryCode);
        setSetting("last_authed_mobile", mobile);
    }

    /**
     * Stores the installed app's version code, which getLastVersion later reads.
     */
    public final void saveLastVersion() {
        setIntSetting("last_version", PackageUtil.getVersionCode(AppDelegate.getAppContext()));
    }

    /**
     * 获取设置的最后一个版本code
     */
    public final int getLastVersion() {
        // Defaults to -1 rather than 0, so a missing row or text such as abc reads as -1.
        return parseIntOrDefault(getSetting("last_version"), -1);
    }



    public final long getLastCheckUpgrade() {
        // The stored text is parsed to a long; a missing or malformed value gives 0.
        return getLongSetting(getSetting("key_last_check_upgrade"));
    }

    public final void setLastCheckUpgrade(long time) {
        setLongSetting("key_last_check_upgrade", time);
    }


    public final int getIgnoreUpgradeVersion() {
        // Missing or malformed text gives 0.
        return getIntSetting(getSetting("key_upgrade_ignore_version"));
    }

    public final void setIgnoreUpgradeVersion(int version) {
        setIntSetting("key_upgrade_ignore_version", version);
    }

    public final String getMovieModelInfo() {
        return getSetting("key_movie_model_info");
    }

    public final void setMovieModelInfo(String info) {
        setSetting("key_movie_model_info", info);
    }



    private int getIntSetting(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Null or empty text skips parsing. Any parse failure keeps the default, e.g. 12x or a value
     * above Integer.MAX_VALUE.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        int res = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                res = Integer.parseInt(value);
            } catch (Exception e) {}
        }
        return res;
    }

    private Long getLongSetting(String value) {
        return parseLongOrDefault(value, 0L);
    }

    /**
     * Same rule as parseIntOrDefault, but for long values; getLastCheckUpgrade unboxes the boxed
     * result.
     */
    private Long parseLongOrDefault(String value, Long defaultValue) {
        Long res = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                res = Long.valueOf(value);
            } catch (Throwable e) {}
        }
        return res;
    }


    public final void setIntSetting(String key, int value) {
        setSetting(key, String.valueOf(value));
    }

    public final void setLongSetting(String key, long value) {
        setSetting(key, String.valueOf(value));
    }

    /**
     * Returns null when the key has no row or the query throws; the cursor is always closed.
     */
    public final String getSetting(String key) {
        String result = null;
        Cursor c = null;
        try {
            c = store.queryWithArgs("select value from settings where key=?", new String[]{key});
            if (c != null && c.moveToNext()) {
                result = c.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SqlHelper.closeCursor(c);
        }

        return result;
    }

    public final void setSetting(String key, String value) {
        // Insert or replace keeps one row per key; the settings table takes key and then value, in
        // that order.
        store.execSql("insert or replace into settings values(?, ?)", new Object[]{key, value});
    }
}
