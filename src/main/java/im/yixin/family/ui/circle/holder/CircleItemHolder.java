/*
 * A view holder for CommonItem rows in the circle list. It reports itself as not clickable and
 * does no view setup or data binding, so each row shows only its inflated content view.
 */
package im.yixin.family.ui.circle.holder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

public class CircleItemHolder extends ItemViewHolder<CommonItem> {

    public CircleItemHolder(ViewGroup parent, View contentView) {
        super(parent, contentView);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void initView() {
    }

    @Override
    public void bindData(CommonItem data) {

    }
}
