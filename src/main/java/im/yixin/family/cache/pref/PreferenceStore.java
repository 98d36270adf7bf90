package im.yixin.family.cache.pref;

/**
 * Namespaced string storage; all BasePreferences reads and writes finish here.
 */
public interface PreferenceStore {

    String getString(String ns, String key);

    void putString(String ns, String key, String value);

}
