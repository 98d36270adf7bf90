/*
 * Puts an in-memory map in front of the string store, which the typed getters and setters
 * inherited from the base class also pass through.
 */
package im.yixin.family.cache.pref;

import android.support.v4.util.SimpleArrayMap;

public class CachedPreferences extends BasePreferences {

    private SimpleArrayMap<String, String> cache;

    public CachedPreferences(String ns, PreferenceStore store) {
        super(ns, store);
    }

    @Override
    public void clear() {
        // Forgets only the memory copy; the store keeps its values.
        if (cache != null)
            cache.clear();
    }

    //----------------------------------------------------------------

    private void ensureCache() {
        if (cache == null) {
            cache = new SimpleArrayMap<>();
        }
    }

    @Override
    public String getString(String key) {
        ensureCache();

        final String value;
        // Tested with containsKey so a key missing from the store is cached as null and not read
        // again.
        if (cache.containsKey(key)) {
            value = cache.get(key);
        } else {
            value = super.getString(key);
            cache.put(key, value);
        }
        return value;
    }

    @Override
    public void putString(String key, String value) {
        ensureCache();

        if (cache.containsKey(key)) {
            String old = cache.get(key);
            // Equal values, both null included, return early without touching the store; a key
            // never cached always writes.
            if ((old == null && value == null) || (old != null && old.equals(value))) {
                return;
            }
        }
        cache.put(key, value);
        super.putString(key, value);
    }
}
