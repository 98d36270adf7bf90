/*
 * Shows the official notifications of the current session's NotifyHandler as type 0 rows, with a
 * type 2 placeholder when there are none. Instead of fetching, loadData copies the handler's
 * bundles synchronously. itemCount, not the row count, answers hasItems, so the placeholder row
 * never counts as an item.
 */
package im.yixin.family.ui.message.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.proto.service.bundle.OfficialNotifyBundle;
import im.yixin.family.proto.service.request.NotifyHandler;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.common.model.CommentMessageItem;
import im.yixin.family.ui.message.activity.MessageCenterActivity;
import im.yixin.family.ui.message.comment.NotificationAdapter;

import java.util.List;

/**
 * Shows official notifications held by the notify handler. Both pull gestures are disabled, so there
 * is no paging or refresh.
 */
public class MessageNotificationFragment extends MessageListFragment {

    private NotifyHandler notificationRepo;
    /**
     * Number of notifications from the last load. Set to 0 when the list is cleared.
     */
    private int itemCount;

    @Override
    protected ItemDelegate createItemDelegate() {
        return new NotificationAdapter();
    }

    @Override
    public int getTitleRes() {
        return R.string.message_title_notification;
    }

    @Override
    protected void setupList() {
        super.setupList();

        // Runs after super.setupList, which has already attached the refresh listener to the same
        // layout.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setPullUpEnable(false);
    }

    @Override
    protected void initData() {
        notificationRepo = SessionManager.getInstance().getCurrentSession().getNotifyHandler();

        // The tab badge follows the handler's pending flag at load time.
        updateBadge(notificationRepo.hasPending());

    }

    @Override
    protected void loadData() {
        List<OfficialNotifyBundle> bundles = notificationRepo.getBundles();
        getItems().clear();
        // Set before the rows are added, so refreshList sees the real count. For 0 bundles, the
        // placeholder is added.
        itemCount = bundles.size();
        for (OfficialNotifyBundle bundle : bundles) {
            getItems().add(new CommentMessageItem(0, bundle));
        }

        refreshList();
    }

    @Override
    public boolean hasItems() {
        return itemCount > 0;
    }

    @Override
    public void clearAll() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(getContext());
        builder.setTitle(R.string.clear_comment_message);
        builder.setMessage(R.string.clear_notification_message_sure);
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the handler, then clears the rows and the count. refreshList then adds
                // the placeholder.
                notificationRepo.reset();
                getItems().clear();
                itemCount = 0;
                refreshList();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void markAllRead() {
        // Refreshes the handler and then hides the badge in any case.
        notificationRepo.refresh();

        updateBadge(false);
    }

    private void refreshList() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MessageCenterActivity) getActivity()).refreshClearItem(this);
        }

        // Decided by itemCount, so a list holding only the placeholder still counts as empty.
        if (!hasItems()) {
            getItems().add(new CommentMessageItem(2));
        }

        getAdapter().notifyDataSetChanged();
    }

    private void updateBadge(boolean show) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MessageCenterActivity) getActivity()).updateTab(this, show, 0);
        }
    }

    @Override
    public void onItemClick(View view, int position, CommentMessageItem item) {
    }

    @Override
    public boolean onItemLongClick(View view, int position, CommentMessageItem item) {
        return false;
    }
}
