/*
 * Adapts a list of items to a RecyclerView: an ItemDelegate chooses view types and creates
 * holders, and each item is bound through ItemViewHolder.setItem. One shared click listener and
 * one shared long-click listener are attached to bound item views. At click time they look up the
 * adapter position from the view's RecyclerView parent and pass the view, position and item to an
 * ItemClickListener.
 */
package im.yixin.family.ui.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Collections;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts every holder to ItemViewHolder
 * and the delegate must create only ItemViewHolder subclasses.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter{
    public List<T> items;
    public ItemDelegate delegate;
    public ItemClickListener listener;

    public BaseRecyclerAdapter(List<T> items, ItemDelegate delegate) {
        this(items, delegate, null);
    }

    public BaseRecyclerAdapter(List<T> items, ItemDelegate delegate, ItemClickListener listener) {
        setItems(items);
        this.delegate = delegate;
        this.listener = listener;
    }
    private void setItems(List<T> items){
        // A null list becomes an empty list, so getItemCount and get never meet null; a non-null
        // list is kept as given, not copied.
        this.items = items == null ? Collections.<T>emptyList() : items;
    }
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return delegate.createBoundHolder(this, parent, viewType);
    }
    @SuppressWarnings("unchecked")
    public void bindItem(ItemViewHolder holder, int position) {
        holder.setItem(this.items.get(position));
        // Handlers are attached only at bind time, so a listener set later through setListener
        // reaches a view only after that view is bound again.
        if (this.listener != null && holder.isClickable()) {
            holder.itemView.setOnClickListener(this.itemClickListener);
            holder.itemView.setOnLongClickListener(this.itemLongClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.delegate.getItemType( this.items.get(position),position);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = positionOf(v);
                @SuppressWarnings("unchecked")
                T item = position >= 0 ? items.get(position) : null;
                listener.onItemClick(v, position, item);
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;
            if (listener != null) {
                int position = positionOf(v);
                @SuppressWarnings("unchecked")
                T item = position >= 0 ? items.get(position) : null;
                handled = listener.onItemLongClick(v, position, item);
            }
            return handled;
        }
    };
    /**
     * Returns the RecyclerView's adapter position for a direct child view, or -1 for null or for a
     * view whose parent is not a RecyclerView.
     */
    static int positionOf(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof RecyclerView) {
                return ((RecyclerView) parent).getChildAdapterPosition(view);
            }
        }
        return -1;
    }
}
