package im.yixin.family.ui.timeline.c;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private Class<T> dataClass;

    private BaseViewHolder(View itemView, Class<T> dataClass) {
        super(itemView);
        this.dataClass = dataClass;
    }

    public BaseViewHolder(ViewGroup parent, int layoutId, Class<T> dataClass) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), dataClass);
    }

    /**
     * onBind always runs. bind(T) runs only when the data is not null and is an instance of
     * dataClass; otherwise it is silently skipped.
     */
    public final void bind(AdapterItem item) {
        onBind(item);
        if (dataClass.isInstance(item.getData())) {
            bind(dataClass.cast(item.getData()));
        }
    }

    protected void onBind(AdapterItem item) {
    }

    public abstract void bind(T data);

}
