package im.yixin.family.ui.timeline.c;

import android.view.ViewGroup;

/**
 * Base for holders that accept any data. bind(Object) receives all data that is not null.
 */
public abstract class ObjectViewHolder extends BaseViewHolder<Object> {

    public ObjectViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId, Object.class);
    }
}
