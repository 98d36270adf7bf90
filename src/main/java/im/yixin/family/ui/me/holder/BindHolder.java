/*
 * Shows a third-party account row with a bind action for WeChat or Yixin. bindData sets the label
 * and the divider. For item ids 4 and 5, it also asks the current session's AccountService whether
 * a bind object exists for that party and styles the action view to match. A click on that view
 * starts the bind auth flow through AuthManager with the matching share channel; rows with other
 * ids get only the label and divider.
 */
package im.yixin.family.ui.me.holder;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.proto.service.AccountService;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommonItem;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.share.ShareChannel;

/**
 * Desc: 设置页面-账号绑定项
 */
public class BindHolder extends ItemViewHolder<CommonItem> {

    private TextView displayName;
    private TextView bindView;
    private View divider;

    public BindHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        displayName = (TextView) itemView.findViewById(R.id.display_item_name);
        bindView = (TextView) itemView.findViewById(R.id.bind_view);
        divider = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bindData(CommonItem data) {
        displayName.setText(data.label);
        // Here checked controls only the divider line, not the bound state.
        divider.setVisibility(data.checked ? View.VISIBLE : View.GONE);
        // item id 4 = WeChat, 5 = Yixin
        if (data.value == 4 || data.value == 5) {
            final boolean wechat = data.value == 4;
            // enable is true when no bind object is found, including when there is no session or
            // account service; the action view is then enabled and bold.
            boolean enable = !isBound(wechat ? Common.ThirdParty.WECHAT : Common.ThirdParty.YIXIN);
            bindView.setText(context.getString(enable ? R.string.unbind : R.string.bind));
            bindView.setEnabled(enable);
            bindView.setTypeface(enable ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The listener is replaced on each bind of a WeChat or Yixin row, so a recycled view
            // starts auth for the party it now shows.
            bindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthManager.getInstance().startBindAuth(context, wechat ? ShareChannel.WECHAT : ShareChannel.YIXIN);
                }
            });
        }
    }

    /**
     * Bound means getBindObject returned non-null; a missing session or account service counts as
     * unbound.
     */
    private boolean isBound(Common.ThirdParty thirdParty) {
        AccountService accountService = getAccountService();
        Object bindObject = accountService != null ? accountService.getBindObject(thirdParty) : null;
        return bindObject != null;
    }

    private AccountService getAccountService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getAccountService() : null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
