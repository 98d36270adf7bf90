/*
 * Keeps a list of AdapterItem rows drawn from its own ItemPool and serves them to the adapter.
 * addData takes a pooled item, fills in data and type, and appends it. recycleItems returns every
 * item to the pool and empties the list.
 */
package im.yixin.family.ui.timeline.c;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends DelegateAdapter {

    private List<AdapterItem> items = new ArrayList<>();
    private AdapterItem.ItemPool itemPool = new AdapterItem.ItemPool();


    public ItemListAdapter(ViewHolderFactory factory) {
        super(factory);
    }

    public void addData(Object data, int type) {
        addItem(itemPool.obtain().setData(data).setType(type));
    }

    public void addItem(AdapterItem item) {
        items.add(item);
    }

    public void recycleItems() {
        itemPool.releaseAll(items);
    }

    @Override
    public AdapterItem getItem(int position) {
        // An out-of-range position gives null rather than throwing, and getItemViewType then
        // reports -1.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return  null;
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = getItem(position);
        if (item != null) {
            return item.getType();
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
