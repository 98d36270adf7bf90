package im.yixin.family.cache.pref;

import im.yixin.base.util.StringUtils;

/**
 * 偏好设置。子类只有实现定义方法，不允许使用其他方法，
 */
public abstract class BasePreferences {

    private String ns;

    private PreferenceStore store;

    /**
     * ns scopes every key in the store, so two instances built with the same ns share values.
     */
    public BasePreferences(String ns, PreferenceStore store) {
        this.store = store;
        this.ns = ns;
    }

    /**
     * 清理缓存的值。
     */
    public void clear() {
    }

    //----------------------------------------------------------------

    /**
     * 读取一个Long值。
     *
     * @param def The value to return if the property can't be found.
     * @see #putLong(String, long)
     */
    public final long getLong(String key, long def) {
        // Goes through the overridable getString, so a caching subclass also caches longs and
        // booleans; null returns def.
        final String value = getString(key);
        return value != null ? StringUtils.parseLong(value, def) : def;
    }

    /**
     * 修改一个Long属性。
     *
     * @see #getLong(String, long)
     */
    public final void putLong(String key, long value) {
        this.putString(key, Long.toString(value));
    }

    //----------------------------------------------------------------

    /**
     * Set a boolean value.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     * @see #getBoolean(String, boolean)
     */
    public final void putBoolean(String key, boolean value) {
        // Booleans are stored as "1"/"0" text through the overridable putString.
        putString(key, this.toBoolString(value));
    }

    private String toBoolString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Get a boolean value.
     *
     * @param key The name of the preference to retrieve.
     * @param def Value to return if this preference does not exist.
     * @see #putBoolean(String, boolean)
     */
    public final boolean getBoolean(String key, boolean def) {
        String value = getString(key);
        return value != null ? this.parseBoolean(value, def) : def;
    }

    private boolean parseBoolean(String value, boolean def) {
        // Example: "1" gives true, "0" gives false, "true" or "" gives def.
        return value.equals("0") ? false : value.equals("1") ? true : def;
    }

    //----------------------------------------------------------------

    /**
     * 修改一个String属性。
     *
     * @see #getString(String)
     */
    public void putString(String key, String value) {
        // Not final on purpose: putLong and putBoolean end here, so a subclass override sees every
        // write.
        this.store.putString(this.ns, key, value);
    }

    /**
     * Retrieve a String value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     * @see #putString(String, String)
     */
    public String getString(String key) {
        return this.store.getString(this.ns, key);
    }
}
