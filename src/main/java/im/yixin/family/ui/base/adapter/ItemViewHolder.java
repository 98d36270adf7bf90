/*
 * Base holder that keeps its current item and the one it showed before, and redraws through
 * bindData whenever the adapter sets an item.
 */
package im.yixin.family.ui.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    public final Context context;
    public T item;
    public T previousItem;
    public BaseRecyclerAdapter<T> adapter;

    public ItemViewHolder(ViewGroup viewGroup, View itemView) {
        super(itemView);
        this.context = viewGroup.getContext();
        // initView runs inside this constructor, before a subclass's own field initializers have
        // run.
        initView();
    }

    public boolean isClickable(){
        return true;
    }

    public boolean isFirstItem() {
        return getAdapterPosition() == 0;
    }

    protected abstract void bindData(T item);

    public abstract void initView();

    @SuppressWarnings("unchecked")
    final void setItem(T item) {
        // previousItem lets bindData compare the new item with what this recycled holder showed
        // last.
        this.previousItem = this.item;
        this.item = item;
        bindData(item);
    }
}
