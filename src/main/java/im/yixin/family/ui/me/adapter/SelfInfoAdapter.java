/*
 * Maps each CommonItem's type field to a holder and a layout for the personal-info edit list.
 * getItemType reports data.type as the view type, and newHolder and getLayoutId turn that same
 * number into a holder class and its layout, so the two switches must list the same types.
 */
package im.yixin.family.ui.me.adapter;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.me.holder.HeaderInfoHolder;
import im.yixin.family.ui.me.holder.SeparateHolder;
import im.yixin.family.ui.me.holder.SettingArrowHolder;

public class SelfInfoAdapter extends ItemDelegate<CommonItem> {

    // view types: 0 separator, 1 header info, 2 arrow row
    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        // A view type outside 0 to 2 leaves the holder null, and getLayoutId returns 0 for it.
        ItemViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new SeparateHolder(parent, inflateItemView(parent, viewType));
                break;
            case 1:
                holder = new HeaderInfoHolder(parent, inflateItemView(parent, viewType));
                break;
            case 2:
                holder = new SettingArrowHolder(parent, inflateItemView(parent, viewType));
                break;
        }
        return holder;
    }

    @Override
    public int getItemType(CommonItem data, int position) {
        // The view type comes straight from the item, so the position is not used.
        return data.type;
    }

    @Override
    public int getLayoutId(int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case 0:
                layoutId = R.layout.view_holder_setting_separate;
                break;
            case 1:
                layoutId = R.layout.view_holder_header_info;
                break;
            case 2:
                layoutId = R.layout.view_holder_setting_arrow;
                break;
        }
        return layoutId;
    }
}
