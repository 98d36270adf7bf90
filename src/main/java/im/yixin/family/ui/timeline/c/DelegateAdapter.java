/*
 * Hands view creation to a ViewHolderFactory and binding to the holder itself, so subclasses
 * supply only getItem. onCreateViewHolder goes through createHolder to the factory with this
 * adapter and the view type. onBindViewHolder casts the holder to BaseViewHolder and passes it the
 * item at that position.
 */
package im.yixin.family.ui.timeline.c;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class DelegateAdapter extends RecyclerView.Adapter {

    private ViewHolderFactory factory;

    public DelegateAdapter(ViewHolderFactory factory) {
        this.factory = factory;
    }

    public abstract AdapterItem getItem(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return factory.createViewHolder(this, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public ViewHolderFactory getFactory() {
        return factory;
    }
}
