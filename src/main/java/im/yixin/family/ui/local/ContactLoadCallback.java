/*
 * Receives contact-loading events: before loading, with the loaded items, then with each index
 * letter's list position.
 */
package im.yixin.family.ui.local;

import java.util.List;
import java.util.Map;

public interface ContactLoadCallback<T> {
    public void onPreLoad();
    public void onContactsLoaded(List<T> results);

    public void onIndexesLoaded(Map<String, Integer> indexes);
}
