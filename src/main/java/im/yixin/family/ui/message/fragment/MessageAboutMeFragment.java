/*
 * Shows comments that concern the user, taken from a CommentManager's repository. Each comment
 * newer than the stored read time is flagged as unread. Every repository change goes through
 * repoListener, which ends the pull refresh, rebuilds the rows and refreshes the badge. Tapping a
 * comment opens its feed detail straight away when the comment carries its feed. Otherwise the tap
 * registers eventListener and asks the manager to fetch, and the detail opens when the awaited
 * event arrives. Events that reach onEvent either empty the list or replace the read time.
 */
package im.yixin.family.ui.message.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.feed.CommentManager;
import im.yixin.family.feed.CommentRepository;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.proto.service.bundle.CommentBundle;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.FeedBundleEvent;
import im.yixin.family.proto.service.event2.FeedPayloadResponse;
import im.yixin.family.proto.service.event2.FeedRequestError;
import im.yixin.family.proto.service.request.SyncState;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.ItemDelegate;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.model.CommentMessageItem;
import im.yixin.family.ui.message.activity.MessageCenterActivity;
import im.yixin.family.ui.message.comment.CommentAdapter;
import im.yixin.family.ui.timeline.activity.TimelineDetailActivity;

public class MessageAboutMeFragment extends MessageListFragment {

    // 评论仓库
    private CommentRepository commentRepo;
    // 评论管理
    private CommentManager commentManager;
    // 已读时间
    private ReadState readStatus;

    // 监听发现评论对应的feed的详情
    private Object listenerId;

    @Override
    protected void initData() {
        // 加载 "用户已读" 时间
        loadReadStatus();

        // The manager and its repository belong to this fragment. onDestroy stops the manager and
        // detaches the listener.
        commentManager = new CommentManager(SessionManager.getInstance().getCurrentSession().getFeedService());
        commentRepo = commentManager.getRepository();

        commentManager.start();

        // From here on, each repository change rebuilds the whole list through repoListener.
        commentRepo.addListener(repoListener);
    }

    @Override
    protected ItemDelegate createItemDelegate() {
        return new CommentAdapter();
    }

    @Override
    public int getTitleRes() {
        return R.string.message_title_about_me;
    }

    @Override
    public boolean hasItems() {
        // Counts repository comments, not rows, so the footer and placeholder rows never make this
        // true.
        return commentRepo.size() > 0;
    }

    @Override
    public void clearAll() {
        // Confirming only asks the manager to clear. The rows stay until onEvent delivers a result
        // without a cause to onClearEvent.
        AlertDialog.Builder builder = DialogMaker.createBuilder(getContext());
        builder.setTitle(R.string.clear_comment_message);
        builder.setMessage(R.string.clear_comment_message_sure);
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commentManager.clearMessages();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void markAllRead() {

    }

    // 刷新小红点
    public void refreshBadge() {
        // Guards against a detached or finishing host. The cast assumes the host is
        // MessageCenterActivity. This badge update always passes false and 0.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MessageCenterActivity) getActivity()).updateTab(this, false, 0);
        }
    }

    @Override
    public void onItemClick(View view, int position, CommentMessageItem item) {
        // Type 1 is the footer row that buildItems appends. Types other than 0 and 1, such as the
        // type 2 placeholder, also do nothing.
        if (item.type == 1) {
            return;
        }

        if (item.type == 0) {
            if (item.data instanceof CommentBundle) {
                CommentBundle comment = (CommentBundle) item.data;

                // With no feed attached and no fetch pending, the tap registers the listener and
                // fetches. eventListener resets listenerId when its event arrives, so a second tap
                // during the fetch returns early and does not mark the row read.
                if (comment.hasFeed()) {
                    TimelineDetailActivity.startWithFamilyAndFeedId(getContext(),
                            comment.getFamilyId(),
                            comment.getFeedId());
                } else if (listenerId == null) {
                    // Kept so the tap guard can see a pending fetch and so onDestroy can
                    // unregister it.
                    listenerId = YXFEventManager.getInstance().register(eventListener);

                    // 评论下没有了动态，走捞数据逻辑
                    commentManager.fetchComments(comment.getFeedId(), comment.getFamilyId());
                } else {
                    // 捞动态，不能连点，return
                    return;
                }
            }

            // 把点进去的条目标为已读
            markItemRead(position);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, CommentMessageItem item) {
        return false;
    }

    private void markItemRead(int position) {
        // Rejects out-of-range positions. When items is null, the upper bound of -1 rejects every
        // position. With 3 rows, position 3 is rejected.
        if (position < 0 || position >= (getItems() != null ? getItems().size() : -1)) {
            return;
        }

        // Clears the flag locally so the row redraws at once. The read time is then reloaded from
        // the sync state.
        getItems().get(position).flagged = false;
        // Redraws only the tapped row. The read time is reloaded afterward.
        getAdapter().notifyItemChanged(position);
        loadReadStatus();
        refreshBadge();
    }

    public void loadReadStatus() {
        // With no session or sync state, readStatus becomes null, and then no comment counts as
        // newer.
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        SyncState syncState = session != null ? session.getSyncState() : null;
        readStatus = syncState != null ? syncState.getMessagesReadState() : null;
    }

    // 构造列表项，并标记未读
    private void buildItems() {
        // The same index i is passed to getBundle and getComment, so both must refer to the same
        // comment. Comments whose bundle is null get no row.
        int count = commentRepo.size();
        for (int i = 0; i < count; i ++) {
            CommentBundle commentBundle = commentRepo.getBundle(i);
            if (commentBundle != null) {
                getItems().add(new CommentMessageItem(0,
                        commentBundle,
                        isNewerThanRead(commentRepo.getComment(i))));
            }
        }

        // The footer is added only when at least one comment exists and there is no further page.
        // Pull-up is switched off at the same time.
        if (!commentRepo.hasMore() && count > 0) {
            getItems().add(new CommentMessageItem(1));
            getRefreshLayout().setPullUpEnable(false);
        }
    }

    private void reloadItems(boolean clear) {
        // clear=true skips building and is used after a successful clear. The type 2 placeholder
        // is added whenever the repository holds no comments.
        getItems().clear();

        if (!clear) {
            buildItems();
        }

        if (!hasItems()) {
            getItems().add(new CommentMessageItem(2));
        }

        getAdapter().notifyDataSetChanged();

        // Lets the host update its clear action from hasItems, under the same host guard as
        // refreshBadge.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MessageCenterActivity) getActivity()).refreshClearItem(this);
        }
    }

    @Override
    public void loadMore() {
        commentManager.loadNextPage();
    }

    @Override
    protected void fetchNewest() {
        commentManager.loadFirstPage();
    }

    CommentRepository.ChangeListener repoListener = new CommentRepository.ChangeListener() {
        @Override
        public void onChanged() {
            // Ends any running pull gesture before the rows are rebuilt.
            finishRefresh();
            reloadItems(false);
            refreshBadge();
        }
    };

    @Override
    public void onEvent(YXFEvent event) {
        // Each case casts the event to the class that its handler expects. The cast must match the
        // class carried by that code.
        switch (event.getCode()) {
            case -2147155966:
                onClearEvent((FeedRequestError) event);

                break;
            case -2147155963:
                onReadStatusEvent((FeedPayloadResponse) event);

                break;
        }
    }

    /**
     * Registered only while a fetch for a comment without a feed is pending.
     */
    private YXFEventManager.Listener eventListener = new YXFEventManager.Listener() {
        @Override
        public void onEvent(YXFEvent event) {
            switch (event.getCode()) {
                case -2147418106:
                    // Unregisters itself before handling, so the next tap can start a new fetch.
                    YXFEventManager.getInstance().unregister(listenerId);
                    listenerId = null;
                    onFeedDetailEvent((FeedBundleEvent) event);
                    break;
            }
        }
    };

    private void onReadStatusEvent(FeedPayloadResponse event) {
        // The read time is replaced only on success. A failed response keeps the previous value.
        if (!event.hasCause()) {
            readStatus = event.getResult();
        }
    }

    private void onFeedDetailEvent(FeedBundleEvent event) {
        // On failure, shows the message for the error code. On success, opens the detail using the
        // fetched bundle's family and feed ids.
        if (event.hasCause()) {
            ErrorCodeHelper.showCodeMessage(getContext(), event.getErrorCode());
        } else {
            final FeedBundle bundle = event.getBundle();
            TimelineDetailActivity.startWithFamilyAndFeedId(getContext(),
                    bundle.getFamilyId(),
                    bundle.getFeedId());
        }
    }

    private void onClearEvent(FeedRequestError event) {
        if (event.hasCause()) {
            ToastUtils.show(getContext(), getString(R.string.message_clear_fail_try_again));
        } else {
            reloadItems(true);
        }
    }

    /**
     * Strictly newer only. With a read time of 1000, a comment at 1500 is flagged and one at 1000
     * is not.
     */
    private boolean isNewerThanRead(Common.CommentObject comment) {
        return comment != null
                && readStatus != null
                && readStatus.getReadTime() < comment.getCommTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the manager, detaches repoListener and drops any pending eventListener, so a fetch
        // answered after destroy does not reach eventListener.
        if (commentManager != null) {
            commentManager.stop();
        }

        if (commentRepo != null) {
            commentRepo.removeListener(repoListener);
        }

        if (listenerId != null) {
            YXFEventManager.getInstance().unregister(listenerId);
            listenerId = null;
        }
    }
}
