/*
 * Decides view types, layouts and holder creation for BaseRecyclerAdapter; the adapter calls
 * createBoundHolder, which asks the subclass for a holder and links that holder back to the
 * adapter.
 */
package im.yixin.family.ui.base.adapter;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemDelegate<T> {

    @LayoutRes
    public abstract int getLayoutId(int viewType);

    public abstract int getItemType( T item, int position);

    public abstract ItemViewHolder newHolder(ViewGroup parent, int viewType);

    public View inflateItemView(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it to the parent.
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
    }

    @SuppressWarnings("unchecked")
    final ItemViewHolder createBoundHolder( BaseRecyclerAdapter<T> adapter, ViewGroup parent, int viewType) {
        ItemViewHolder holder = newHolder(parent, viewType);
        if (holder != null) {
            holder.adapter = adapter;
        }
        return holder;
    }
}
