/*
 * Maps each settings-list CommonItem to a view holder and a layout, using the item's type field.
 * The types are 0 circle item, 1 members grid, 2 arrow text row, 3 mark-day list and 4 separator.
 * newHolder and getLayoutId must agree on these values, because each holder is built around the
 * view inflated from its type's layout.
 */
package im.yixin.family.ui.circle.adapter;

import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.circle.holder.CircleItemHolder;
import im.yixin.family.ui.circle.holder.MarkDayListHolder;
import im.yixin.family.ui.circle.holder.MembersHolder;
import im.yixin.family.ui.circle.holder.SeparatorHolder;
import im.yixin.family.ui.circle.holder.TextItemHolder;
import im.yixin.family.ui.common.model.CommonItem;

public class CircleSettingAdapter extends ItemDelegate<CommonItem> {

    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        // A type outside 0 to 4 leaves the holder null.
        ItemViewHolder<CommonItem> holder = null;
        switch (viewType) {
            case 0:
                holder = new CircleItemHolder(parent, inflateItemView(parent, viewType));
                break;
            case 1:
                holder = new MembersHolder(parent, inflateItemView(parent, viewType));
                break;
            case 2:
                holder = new TextItemHolder(parent, inflateItemView(parent, viewType));
                break;
            case 3:
                holder = new MarkDayListHolder(parent, inflateItemView(parent, viewType));
                break;
            case 4:
                holder = new SeparatorHolder(parent, inflateItemView(parent, viewType));
                break;
        }
        return holder;
    }

    @Override
    public int getItemType(CommonItem item, int position) {
        // The type is read straight from the item, so whoever builds the item list decides which
        // kind of row each entry becomes.
        return item.type;
    }

    @Override
    public int getLayoutId(int viewType) {
        // An unknown type returns layout id 0. As written, type 0 uses the separate layout and
        // type 4 the exit layout.
        int layoutId = 0;
        switch (viewType) {
            case 0:
                layoutId = R.layout.view_holder_setting_separate;
                break;
            case 1:
                layoutId = R.layout.view_holder_family_info_members;
                break;
            case 3:
                layoutId = R.layout.view_holder_family_info_day_edit;
                break;
            case 4:
                layoutId = R.layout.view_holder_family_info_exit;
                break;
            case 2:
                layoutId = R.layout.view_holder_family_arrow;
                break;
        }
        return layoutId;
    }
}
