/*
 * One-shot flags kept per key in the store plus a memory map. The first read of a key returns true
 * and writes "0" back, so later reads, from memory or from the store after clear, return false.
 */
package im.yixin.family.cache.pref;

import android.support.v4.util.SimpleArrayMap;

/**
 * 一次性标记：首次读取为true，之后为false
 */
public class FirstRunFlags extends BasePreferences {

    private static final String FIRST_CREATE_FAMILY = "first_create_family";

    private static final String FIRST_SETTING_BIRTHDAY = "first_setting_birthday";

    private SimpleArrayMap<String, Boolean> cache;

    public FirstRunFlags(String ns, PreferenceStore store) {
        super(ns, store);
    }

    @Override
    public void clear() {
        if (cache != null)
            cache.clear();
    }

    //----------------------------------------------------------------

    private void ensureCache() {
        if (cache == null) {
            cache = new SimpleArrayMap<>();
        }
    }

    /**
     * 第一次创建完Family的标记
     */
    public boolean isFirstCreateFamily() {
        return getFlag(FIRST_CREATE_FAMILY);
    }

    /**
     * 第一次设置宝宝出生日期
     */
    public boolean isFirstSettingBirthday() {
        return getFlag(FIRST_SETTING_BIRTHDAY);
    }

    private boolean getFlag(String key) {
        return parseBoolean(key, true); // default = true
    }

    private boolean parseBoolean(String key, boolean def) {
        final boolean value;
        ensureCache();
        // Once a key is in the map it always yields false, since only false is ever put there.
        if (cache.containsKey(key)) {
            value = cache.get(key);
        } else {
            value = getBoolean(key, def);
            // Any stored value other than "0" reads as true here, so it is reported once and then
            // overwritten with "0".
            if (value == def) {
                putBoolean(key, !def);
            }
            cache.put(key, def ? false : true);
        }
        return value;
    }
}
