/*
 * Holds the logout button view for the settings page; binding copies nothing from the item into
 * the view.
 */
package im.yixin.family.ui.me.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;

/**
 * Desc: 设置页面-退出按钮
 */
public class LogoutHolder extends ItemViewHolder<CommonItem> {

    private TextView logoutButton;

    public LogoutHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        // The button is looked up once here, and this holder sets no listener on it.
        logoutButton = (TextView) itemView.findViewById(R.id.logout_btn);
    }

    @Override
    public void bindData(CommonItem data) {
        //No OP
    }

}
