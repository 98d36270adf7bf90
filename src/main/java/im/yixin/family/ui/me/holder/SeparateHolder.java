/*
 * Backs the separator row type in both adapters: it finds no views, binds nothing, and reports
 * itself as not clickable.
 */
package im.yixin.family.ui.me.holder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

/**
 * Desc: 设置页面-分割线
 */
public class SeparateHolder extends ItemViewHolder<CommonItem> {

    public SeparateHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindData(CommonItem item) {

    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
