/*
 * Holds a row with nothing to bind: the view stays as inflated, bindData leaves it unchanged, and
 * isClickable reports true.
 */
package im.yixin.family.ui.circle.holder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

public class SeparatorHolder extends ItemViewHolder<CommonItem> {

    public SeparatorHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindData(CommonItem data) {

    }
}
