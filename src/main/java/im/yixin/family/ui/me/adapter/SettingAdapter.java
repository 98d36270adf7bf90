/*
 * Supplies holders and layouts for the settings page list, keyed by each CommonItem's type.
 * getItemType returns data.type, and newHolder and getLayoutId turn that number into one of eight
 * holder classes and its layout, so the two switches must stay aligned. The listener given to the
 * constructor goes only to the self-info holder. That holder calls it when the user has no
 * birthday set, so the hosting screen can react to the birthday view.
 */
package im.yixin.family.ui.me.adapter;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.me.holder.BindHolder;
import im.yixin.family.ui.me.holder.DescHolder;
import im.yixin.family.ui.me.holder.LogoutHolder;
import im.yixin.family.ui.me.holder.SelfInfoHolder;
import im.yixin.family.ui.me.holder.SeparateHolder;
import im.yixin.family.ui.me.holder.SettingArrowHolder;
import im.yixin.family.ui.me.holder.SwitchHolder;
import im.yixin.family.ui.me.holder.UnreadHolder;

public class SettingAdapter extends ItemDelegate<CommonItem> {

    /**
     * Receives the birthday hint callback; only type 1 rows are given it.
     */
    private OnBirthdayHintListener activity;

    public interface OnBirthdayHintListener {
        /**
         * SelfInfoHolder calls this with its birthday TextView when it binds a user whose birthday
         * is 0.
         */
        void onShow(View view);
    }

    public SettingAdapter(OnBirthdayHintListener activity) {
        this.activity = activity;
    }

    // view types: 0 separator, 1 self info, 2 arrow, 3 bind, 4 switch, 5 logout, 6 desc, 7 unread arrow
    @Override
    public ItemViewHolder newHolder(ViewGroup parent, int viewType) {
        // A type outside 0 to 7 returns a null holder, and getLayoutId returns 0 for it.
        ItemViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new SeparateHolder(parent, inflateItemView(parent, viewType));
                break;
            case 1:
                // This is the only holder that takes the listener, so the hint callback reaches
                // only the self-info row.
                holder = new SelfInfoHolder(parent, inflateItemView(parent, viewType), activity);
                break;
            case 2:
                holder = new SettingArrowHolder(parent, inflateItemView(parent, viewType));
                break;
            case 3:
                holder = new BindHolder(parent, inflateItemView(parent, viewType));
                break;
            case 4:
                holder = new SwitchHolder(parent, inflateItemView(parent, viewType));
                break;
            case 5:
                holder = new LogoutHolder(parent, inflateItemView(parent, viewType));
                break;
            case 6:
                holder = new DescHolder(parent, inflateItemView(parent, viewType));
                break;
            case 7:
                holder = new UnreadHolder(parent, inflateItemView(parent, viewType));
                break;
        }
        return holder;
    }

    @Override
    public int getItemType(CommonItem data, int position) {
        // The position is ignored; each item's type is fixed when the item is built.
        return data.type;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Types 2 and 7 are both arrow rows but use different layouts; the unread layout adds the
        // unread and indicator views that UnreadHolder looks up.
        int layoutId = 0;
        switch (viewType) {
            case 0:
                layoutId = R.layout.view_holder_setting_separate;
                break;
            case 1:
                layoutId = R.layout.view_holder_setting_self_info;
                break;
            case 2:
                layoutId = R.layout.view_holder_setting_arrow;
                break;
            case 3:
                layoutId = R.layout.view_holder_setting_bind;
                break;
            case 4:
                layoutId = R.layout.view_holder_setting_switch;
                break;
            case 5:
                layoutId = R.layout.view_holder_setting_logout;
                break;
            case 6:
                layoutId = R.layout.view_holder_setting_desc;
                break;
            case 7:
                layoutId = R.layout.view_holder_setting_unread_arrow;
                break;
        }
        return layoutId;
    }
}
