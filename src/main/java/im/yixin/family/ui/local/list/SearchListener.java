/*
 * Callback that receives the search box's complete current text after each edit.
 */
package im.yixin.family.ui.local.list;

public interface SearchListener {
    void onQueryChanged(String query);
}
