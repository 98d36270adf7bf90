/*
 * Binds a settings arrow row: the label, an optional subtitle in the desc view, and a divider
 * shown when the item's checked flag is set. The personal-info edit list uses it for the nickname,
 * gender and birthday rows.
 */
package im.yixin.family.ui.me.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

/**
 * Desc: 设置页面-功能点项
 */
public class SettingArrowHolder extends ItemViewHolder<CommonItem> {

    private TextView displayName;
    private TextView desc;
    private View divider;

    public SettingArrowHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        displayName = (TextView) itemView.findViewById(R.id.display_name);
        desc = (TextView) itemView.findViewById(R.id.desc);
        divider = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(CommonItem data) {
        if (!TextUtils.isEmpty(data.label)) {
            displayName.setText(data.label);
        }
        // An empty subtitle skips setText, so desc keeps its previous text; this is why updateNick
        // ignores empty input rather than blanking the row.
        if (!TextUtils.isEmpty(data.subtitle)) {
            desc.setText(data.subtitle);
        }
        divider.setVisibility(data.checked ? View.VISIBLE : View.GONE);
    }
}
