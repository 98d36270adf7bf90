/*
 * Shows a settings-page description row whose text is the item's label, and reports the row as not
 * clickable.
 */
package im.yixin.family.ui.me.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

/**
 * Desc: 设置页面-描述
 */
public class DescHolder extends ItemViewHolder<CommonItem> {

    private TextView desc;

    public DescHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        desc = (TextView) itemView.findViewById(R.id.desc);
    }

    @Override
    public void bindData(CommonItem data) {
        // Only label is read; subtitle, data and checked are not used.
        desc.setText(data.label);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

}
