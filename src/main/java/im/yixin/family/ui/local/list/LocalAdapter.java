/*
 * Maps each ListItem to one of three row kinds in the local list. getItemType returns the item's
 * own getViewType, and that number chooses both the layout in getLayoutId and the holder class in
 * newHolder, so the two switches must agree: 0 is the search box, 1 a label, 2 a contact.
 */
package im.yixin.family.ui.local.list;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.local.model.ListItem;

public class LocalAdapter extends ItemDelegate<ListItem> {

    /**
     * Handed to every SearchHolder this adapter creates, so text typed in the search row reaches
     * the listener given to the constructor.
     */
    private SearchListener searchListener;

    public LocalAdapter(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        switch (viewType) {
            case 0: {
                // search box
                holder = new SearchHolder(
                        parent,
                        inflateItemView(parent, viewType)
                );
                ((SearchHolder) holder).setListener(searchListener);
                break;
            }
            case 1: {
                // label
                holder = new LabelHolder(
                        parent,
                        inflateItemView(parent, viewType)
                );
                break;
            }
            case 2: {
                // contact
                holder = new ContactHolder(
                        parent,
                        inflateItemView(parent, viewType)
                );
                break;
            }
        }
        // An unknown view type leaves holder null, and getLayoutId returns 0 for that same type.
        return holder;
    }

    @Override
    public int getItemType(ListItem listItem, int position) {
        return listItem.getViewType();
    }

    @Override
    public int getLayoutId(int viewType) {
        int layoutRes = 0;
        switch (viewType) {
            case 0: {
                layoutRes = R.layout.view_holder_func_search;
                break;
            }
            case 1: {
                layoutRes = R.layout.view_holder_label;
                break;
            }
            case 2: {
                layoutRes = R.layout.view_holder_local_contact;
                break;
            }
        }
        return layoutRes;
    }
}
