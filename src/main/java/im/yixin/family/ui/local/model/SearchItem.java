/*
 * Search row model; view type 0 selects SearchHolder and the search layout.
 */
package im.yixin.family.ui.local.model;

public class SearchItem extends ListItem {
    public String keyword;

    public SearchItem(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
