/*
 * Binds a settings toggle row to a flag in the current PreferenceDatabase's comm store, chosen by
 * the item's value id. bindData reads the stored flag into the switch, then installs a listener
 * that writes changes back to the same flag. Each write looks the database up again rather than
 * reusing the one read at bind time. With no current database, only the label is set; the switch,
 * its listener and the divider keep their earlier state.
 */
package im.yixin.family.ui.me.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

/**
 * Desc: 设置页面-功能点选
 */
public class SwitchHolder extends ItemViewHolder<CommonItem> {

    private TextView displayName;
    private Switch toggle;
    private View divider;

    public SwitchHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        displayName = (TextView) itemView.findViewById(R.id.display_item_name);
        toggle = (Switch) itemView.findViewById(R.id.toggle_btn);
        divider = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(final CommonItem data) {
        displayName.setText(data.label);
        PreferenceDatabase database = PreferenceDatabase.getCurrent();
        if (database != null) {
            // Ids other than 6, 7 and 8 show as unchecked.
            boolean checked = false;
            // item id 6 = mute switch, 7 = vibrate switch, 8 = Wi-Fi-only upload switch
            switch (data.value) {
                case 6:
                    checked = database.getCommStore().isMuteEnabled();
                    break;
                case 7:
                    checked = database.getCommStore().isVibrateEnabled();
                    break;
                case 8:
                    checked = database.getCommStore().isOnlyWifiUpload();
                    break;
            }
            // A recycled view still holds the listener of its previous row, which setChecked
            // would otherwise call.
            toggle.setOnCheckedChangeListener(null);
            // The stored value is applied before the new listener is attached, so showing it does
            // not write it back.
            toggle.setChecked(checked);
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looked up again when the switch is toggled; if no database is current then,
                    // the switch still changes but nothing is stored.
                    PreferenceDatabase database = PreferenceDatabase.getCurrent();
                    if (database != null) {
                        if (data.value == 6) {
                            database.getCommStore().setMuteEnabled(isChecked);
                        } else if (data.value == 7) {
                            database.getCommStore().setVibrateEnabled(isChecked);
                        } else if (data.value == 8) {
                            database.getCommStore().setOnlyWifiUpload(isChecked);
                        }
                    }
                }
            });
            divider.setVisibility(data.checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
