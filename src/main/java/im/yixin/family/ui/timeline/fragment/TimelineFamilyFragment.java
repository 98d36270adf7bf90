/*
 * Shows one family's feed timeline in a RecyclerView with pull-to-refresh, load-more on scroll,
 * sticky headers and full-screen status views. onViewCreated builds a FeedController on the
 * session's feed manager for familyId, and initList then wires the TimelineDataSet presenter,
 * FeedRecyclerAdapter and the scroll and refresh helpers around the controller's feed store.
 * Refresh work is posted to one shared Handler with a 500 ms delay, and onDestroy removes those
 * posts. onVisible chooses between a first full load and restoring the last load state. Bus events
 * reach onEvent, are filtered by family key, and go to the refresh handler, the presenter or the
 * toast handlers. onAttach takes the host activity as a scroll, feed and view-state listener when
 * it implements those interfaces, and onDetach releases it.
 */
package im.yixin.family.ui.timeline.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed.event.FeedPublishEvent;
import im.yixin.family.feed3.FeedController;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.family.FamilyExitEvent;
import im.yixin.family.proto.service.event.family.FamilyInfoResultEvent;
import im.yixin.family.proto.service.event.family.FamilyMembersEvent;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedBaseEvent;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.proto.service.event.feed.FeedPlaceEvent;
import im.yixin.family.proto.service.event.misc.BannerEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseFragment;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.StatusController;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;
import im.yixin.family.ui.timeline.activity.NewFeedMessageActivity;
import im.yixin.family.ui.timeline.dataset.FeedRecyclerAdapter;
import im.yixin.family.ui.timeline.dataset.ItemViewFactory;
import im.yixin.family.ui.timeline.dataset.TimelineDataSet;
import im.yixin.family.ui.timeline.helper.InviteGuideHelper;
import im.yixin.family.ui.timeline.helper.PinLoadingController;
import im.yixin.family.ui.timeline.helper.ScrollAdjuster;
import im.yixin.family.ui.timeline.helper.ScrollDispatcher;
import im.yixin.family.ui.timeline.helper.ScrollToTopHelper;
import im.yixin.family.ui.timeline.helper.StickyHeaderHelper;
import im.yixin.family.ui.timeline.helper.TimelineActions;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.helper.TimelineRefreshHandler;
import im.yixin.family.ui.timeline.helper.TimelineStatusFactory;
import im.yixin.family.ui.timeline.detail.FeedListener;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.viewholder.TimelineViewHolder;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.c.a.DividerItemDecoration2;
import im.yixin.family.ui.timeline.widget.PullRefreshController;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;
import im.yixin.media.video.VideoPlayer;
import im.yixin.media.video.VideoPlayerManager;
import im.yixin.stat.StatTracker;
import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;

import java.util.List;

public class TimelineFamilyFragment extends YXFBaseFragment implements TimelineDataSet.OnDataChangeListener {

    /**
     * Read from the arguments in onCreate; when it is empty, onViewCreated builds nothing.
     */
    private String familyId;
    /**
     * This is the activity-package PullRefreshController, not the widget PullRefreshController
     * held in pullToRefresh. It is registered both as a top and bottom pull listener and as a
     * scroll listener.
     */
    private im.yixin.family.ui.timeline.activity.PullRefreshController swipeListener = new im.yixin.family.ui.timeline.activity.PullRefreshController();
    private ScrollDispatcher scrollDispatcher = new ScrollDispatcher();
    /**
     * Triggers the bottom load when the list nears its end; it is armed only by onCountChanged
     * after a successful load.
     */
    private ScrollLoadListener scrollLoadListener = new ScrollLoadListener();
    private FeedActionListener feedListener = new FeedActionListener();
    private TimelineDataSet presenter;
    private FeedRecyclerAdapter adapter;
    private PinLoadingController pinLoadingController = new PinLoadingController();
    private ScrollToTopHelper scrollToTopHelper = new ScrollToTopHelper();
    private PullRefreshController pullToRefresh;
    private boolean firstLoad = true;
    private InviteGuideHelper inviteGuideHelper = new InviteGuideHelper();
    private StatusController statusController;
    private FeedController loader;
    private TimelineRefreshHandler eventHandler;
    /**
     * null means the last load succeeded; after a failure it holds the failed page, or
     * Integer.MIN_VALUE when the page was null. retryTask reads it to restore the status view.
     */
    private Integer pendingPage;
    /**
     * Set by requestRefresh and consumed, together with firstLoad, on the next onVisible.
     */
    private boolean needRefresh;

    private RecyclerView recyclerView;

    /**
     * The arguments key written here must match the one readArguments reads.
     */
    public static TimelineFamilyFragment newInstance(String familyId) {
        Bundle args = new Bundle();
        args.putString("FAMILY_ID", familyId);
        TimelineFamilyFragment fragment = new TimelineFamilyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        // Relies on the arguments bundle that newInstance sets.
        familyId = getArguments().getString("FAMILY_ID");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops delayed refresh, load-more and retry posts so none of them runs after the fragment
        // is destroyed.
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(loadMoreTask);
        handler.removeCallbacks(retryTask);
        // loader stays null when onViewCreated returned early for a missing session or family id.
        if (loader != null) {
            loader.unregister();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_fragment_family, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // Without a session or family id nothing is built, and loader, presenter, adapter and
        // statusController all stay null.
        if (session == null || TextUtils.isEmpty(familyId)) {
            return;
        }
        // The anonymous subclass turns load results into UI state: onCountChanged runs after a
        // successful load, onLoadFailed after a failed one.
        loader = new FeedController(session.getFeedManager(familyId)) {
            @Override
            protected void onCountChanged(int count) {
                // The controller is registered before initList builds statusController, so an
                // early callback can find it still null.
                if (statusController != null) {
                    statusController.showEmpty(false);
                }
                // Scroll loading is re-armed only when the load returned items; a count of 0
                // leaves it off, so an empty page stops further automatic loads.
                scrollLoadListener.setLoading(count > 0);
                swipeListener.setLoadingMore(true);
                pullToRefresh.resetState();
                // Clearing the pending page records success, so a later retryTask shows the
                // content state instead of an error.
                pendingPage = null;
            }

            @Override
            protected void onLoadFailed(Integer page) {
                // A null page becomes Integer.MIN_VALUE so the field stays non-null and still
                // marks a failure for retryTask.
                pendingPage = (page == null ? Integer.MIN_VALUE : page);
                // 处理页面状态变化
                onPageLoaded(page);
                scrollLoadListener.setLoading(false);
                swipeListener.setLoadingMore(false);
                pullToRefresh.resetState();
            }
        };
        // The controller must exist before initList, which builds the presenter from
        // loader.getFeedStore().
        loader.register();
        initList(view);
    }

    private void onPageLoaded(Integer page) {
        handlePage(page, true);
    }

    // 与 onPageLoaded 相同，但不提示错误码
    private void onPageLoadedQuietly(Integer page) {
        handlePage(page, false);
    }

    /**
     * With no adapter or no feeds the full error view replaces the list and offers retry; with
     * feeds the list stays and the error is only reported through ErrorCodeHelper when dialog is
     * true.
     */
    private void handlePage(Integer page, boolean dialog) {
        // 消息列表无消息
        if (adapter == null || !adapter.hasFeeds()) {
            //无消息
            statusController.showError(page, retryClickListener);
            return;
        }
        // 消息列表有消息
        if (getContext() != null) {
            statusController.showEmpty(false);
            if (dialog) {
                ErrorCodeHelper.handleCode(getContext(), page);
            }
        }
    }

    /**
     * Posted by the pull-to-refresh callback, by refreshFirst and by the retry click, each time
     * with a 500 ms delay.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    /**
     * Pushes the cached family info at once, then asks for members and banners, dispatches pending
     * feed jobs and loads the latest page. The results come back as events through onEvent, and
     * each service is null-checked before use.
     */
    private void refreshData() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session == null) {
            return;
        }
        Common.FamilyInfo family = session.getFamilyService() != null ? session.getFamilyService().getFamily(familyId) : null;
        if (family != null) {
            onFamilyInfoUpdated(family);
        }
        if (session.getFamilyService() != null) {
            session.getFamilyService().getFamilyMembers(familyId);
        }
        if (session.getBannerService() != null) {
            session.getBannerService().getBannerInfo(familyId);
        }
        if (session.getFeedJobManager() != null) {
            session.getFeedJobManager().dispatchFamilyJobs(familyId);
        }
        loader.loadLatest();
    }

    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            loadMore();
        }
    };

    /**
     * Skips the request when onViewCreated never built a loader.
     */
    private void loadMore() {
        if (loader != null) {
            loader.loadMore();
        }
    }

    private void initList(View root) {
        ItemViewFactory factory = new ItemViewFactory(feedListener);

        // The layout manager comes from scrollToTopHelper so that helper can later reset or anchor
        // the scroll position; the same manager drives ScrollAdjuster for reply offsets.
        LinearLayoutManager layoutManager = scrollToTopHelper.createLayoutManager(getContext());
        feedListener.setHelper(new ScrollAdjuster(layoutManager));

        ViewGroup content = (ViewGroup) root.findViewById(R.id.timeline_layout_content);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        int color = ContextCompat.getColor(getContext(), R.color.horizontal_divider);
        recyclerView.addItemDecoration(new DividerItemDecoration2(factory, color));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollDispatcher);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, an item updated through notifyItemChanged is rebound in
        // place instead of cross-fading between two views.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        // The presenter reads feeds from the loader's store, so the list and the controller share
        // one source of data.
        presenter = new TimelineDataSet(familyId, loader.getFeedStore());
        presenter.setListener(this);
        adapter = new FeedRecyclerAdapter(factory, presenter);
        // eventHandler receives every event that passes the filters in onEvent, before the
        // code-specific handling.
        eventHandler = new TimelineRefreshHandler(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof TimelineViewHolder) {
                    ((TimelineViewHolder) holder).bindContent();
                }
            }
        });

        // The presenter and the adapter each hold the other, so presenter updates can reach the
        // adapter directly.
        presenter.setAdapter(adapter);

        // The same toolbar height is given to the pin loader, header state, sticky header helper
        // and scroll dispatcher so all of them measure from below the toolbar.
        int toolbarHeight = YXFCompactToolbar.getActionBarHeight(getContext());

        pinLoadingController.bindView(content);
        pinLoadingController.setOffset(toolbarHeight);
        presenter.getHeaderState().setScrollOffset(toolbarHeight);

        StickyHeaderHelper helper = new StickyHeaderHelper(21, new StickyHeaderHelper.StickyItemFilter() {
            @Override
            public boolean accept(int index, int viewType, int position) {
                // Only the first feed of each shooting day sticks.
                return ItemViewFactory.isMediaType(viewType) && adapter.getItem(position).getPosition() == 0;
            }
        }, (ViewGroup) root.findViewById(R.id.timeline_pin_layout));
        helper.setOffset(toolbarHeight);
        helper.attach(recyclerView);

        scrollDispatcher.setScrollOffset(toolbarHeight);

        statusController = TimelineStatusFactory.newBuilder((ViewGroup) root).setHideContent(false).setContentView(content).build();

        //点击最新状态浮框
        presenter.setOnUnreadTipClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.trackEvent("ClickNewContent", "Timeline");

                // The unread count is reset to 0 before the new-content screen opens.
                presenter.setUnreadCount(0);

                NewFeedMessageActivity.start(v.getContext(), familyId, 0L);
            }
        });

        // Top pull is on from the start; bottom loading stays off until onDataChanged sees feeds.
        pullToRefresh = PullRefreshController.create(recyclerView);
        pullToRefresh.setTopEnabled(true);
        pullToRefresh.setBottomEnabled(false);
        pullToRefresh.setRefreshListener(new YXFPtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both pull callbacks wait 500 ms before the request is sent.
                handler.postDelayed(refreshTask, 500L);
            }

            @Override
            public void onLoadMore() {
                handler.postDelayed(loadMoreTask, 500L);
            }
        });
        // swipeListener, pinLoadingController and the header state all follow the top pull;
        // swipeListener and the footer state follow the bottom pull.
        pullToRefresh.addTopListener(swipeListener);
        pullToRefresh.addTopListener(pinLoadingController);
        pullToRefresh.addTopListener(presenter.getHeaderState());
        pullToRefresh.addBottomListener(swipeListener);
        pullToRefresh.addBottomListener(presenter.getFooterState());
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        // Events are dropped while detached, hidden or without a context, so a hidden timeline
        // never updates in the background.
        if (!isAttached() || isHidden() || getContext() == null) {
            return;
        }

        // Feed events for another family key are dropped here; events of other types pass through
        // whatever their key.
        if (event instanceof FeedBaseEvent) {
            FeedBaseEvent feedBaseEvent = (FeedBaseEvent) event;
            // 排除家庭
            if (!familyId.equals(feedBaseEvent.getKey())) {
                return;
            }
        }

        // Null only when the view was never built.
        if (eventHandler != null) {
            eventHandler.onFeedEvent(event);
        }

        // The cases that return are handled even while the fragment is not resumed; the
        // FeedPlaceEvent case uses break, so after the unread count is set it goes on to the
        // logging and the resumed-only handling.
        switch (event.getCode()) {
            case -2147287019:
                onMembersUpdated(((FamilyMembersEvent) event).getMembers());
                return;
            case -2147287038: {
                onFamilyInfoUpdated(((FamilyInfoResultEvent) event).getFamilyInfo());
                return;
            }
            case -2147287035: {
                onFamilyInfoUpdated(((FamilyExitEvent) event).getFamilyInfo());
                return;
            }
            case -2147090431:
                onBannerEvent((BannerEvent) event);
                return;

            case -2147418104:
                onTimelineEvent((FeedPlaceEvent) event);
                break;

            case -2147352574: {
                // Asks again for this family's member list; the answer comes back through the
                // members case above.
                SessionManager.getInstance().getCurrentSession().getFamilyService().getFamilyMembers(familyId);
                return;
            }

            // A new publish, not an update, asks for a reset to the top. It runs at once when
            // resumed; otherwise onVisible runs it later through performPendingReset.
            case -1878982655: {
                FeedPublishEvent publishEvent = (FeedPublishEvent) event;
                if (TextUtils.equals(familyId, publishEvent.getFamilyId())) {
                    if (!publishEvent.getJob().isUpdate()) {
                        scrollToTopHelper.requestReset();
                    }
                    // 可见状态立即进行定位
                    if (isResumed()) {
                        scrollToTopHelper.performPendingReset(inviteGuideTask);
                    }
                }
                return;
            }
        }

        Logger.info("PublishInfo", "onPublishInfo:" + event.getClass().getSimpleName() + "," + event.toString());

        // Everything below runs only while the fragment is resumed.
        if (!isResumed()) {
            return;
        }

        // Codes the presenter handles stop here; only the rest reach the toast switch.
        if (presenter != null && presenter.isEventCode(event.getCode())) {
            presenter.onEvent(event);
            return;
        }

        switch (event.getCode()) {
            case -2147418107:
                onLikeResult((FeedPageEvent) event);
                break;
            case -2147418108:
                onCommentResult((CommentEvent) event);
                break;
            case -2147418110:
                onFeedDeleteResult((FeedDetailEvent) event);
                break;
        }
    }

    /**
     * Applies the unread count from the place event to the presenter.
     */
    private void onTimelineEvent(FeedPlaceEvent event) {
        if (familyId.equals(event.getKey()) && presenter != null) {
            presenter.setUnreadCount(event.getPlace().getUnreadCount());
        }
    }

    /**
     * The reply flag picks the branch: a failed reply shows the comment-failed toast, a successful
     * reply notifies the activity, and a failed non-reply shows the like-failed toast.
     */
    private void onCommentResult(CommentEvent event) {
        if (getContext() == null) {
            return;
        }
        if (event.isReply()) {
            if (event.hasCause()) {
                ToastUtils.show(getContext(), R.string.timeline_comment_add_failed);
            } else if (event.isReply()) {
                // A reply without a cause is reported to the activity listener as sent.
                feedListener.notifyReplySent();
            }
        } else {
            if (event.hasCause()) {
                ToastUtils.show(getContext(), R.string.timeline_like_add_failed);
            }
        }
    }

    /**
     * Shows a toast only when the event carries a cause; isLike picks which message.
     */
    private void onLikeResult(FeedPageEvent event) {
        if (getContext() != null && event.hasCause()) {
            if (event.isLike()) {
                ToastUtils.show(getContext(), R.string.timeline_like_delete_failed);
            } else {
                ToastUtils.show(getContext(), R.string.timeline_comment_delete_failed);
            }
        }
    }

    private void onFeedDeleteResult(FeedDetailEvent event) {
        if (getContext() != null && event.hasCause()) {
            ToastUtils.show(getContext(), R.string.timeline_feed_delete_failed);
        }
    }

    /**
     * Ignores info for other families and does nothing before the presenter exists; refreshData
     * calls this with cached info before any network answer.
     */
    private void onFamilyInfoUpdated(Common.FamilyInfo family) {
        if (familyId.equals(family.getId()) && presenter != null) {
            presenter.updateFamilyInfo(family);
        }
    }

    /**
     * A null member list is ignored instead of clearing the presenter's members.
     */
    private void onMembersUpdated(List<Common.FamilyMember> members) {
        if (members != null && presenter != null) {
            presenter.updateMembers(members);
        }
    }

    private void onBannerEvent(BannerEvent event) {
        if (familyId.equals(event.getFamilyId()) && presenter != null) {
            presenter.updateBanners(event.getBanners());
        }
    }

    /**
     * Only records the request; the reload happens on the next onVisible.
     */
    public void requestRefresh() {
        needRefresh = true;
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // The first visible pass does a full refresh. Later passes refresh only if requestRefresh
        // was called. Both flags are cleared so each request runs once.
        if (firstLoad) {
            refreshFirst();
            firstLoad = false;
            needRefresh = false;
        } else if (needRefresh) {
            refreshOnReturn();
            needRefresh = false;
        }

        // Makes the scroll listeners recompute from the current position after the fragment
        // becomes visible again.
        if (recyclerView != null) {
            scrollDispatcher.notifyScrolled(recyclerView);
        }
        if (presenter != null) {
            presenter.refresh();
        }

        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // Pending feed jobs for this family are dispatched on every visible pass, not only on
        // refresh.
        if (session != null && session.getFeedJobManager() != null && !TextUtils.isEmpty(familyId)) {
            session.getFeedJobManager().dispatchFamilyJobs(familyId);
        }

        // Runs a reset-to-top that a publish event requested while the fragment was not resumed,
        // passing inviteGuideTask to performPendingReset.
        scrollToTopHelper.performPendingReset(inviteGuideTask);
        swipeListener.refreshAll();
    }

    /**
     * Shows progress, then runs the full refreshData after 500 ms.
     */
    private void refreshFirst() {
        if (statusController != null) {
            statusController.showProgress();
        }
        handler.postDelayed(refreshTask, 500L);
    }

    /**
     * Shows progress, then restores the last load state without reloading. For example, after a
     * failed load pendingPage is Integer.MIN_VALUE and retryTask calls onPageLoadedQuietly, which
     * shows the error view when there are no feeds and the list with no error dialog otherwise.
     */
    private void refreshOnReturn() {
        if (statusController != null) {
            statusController.showProgress();
        }
        handler.postDelayed(retryTask, 500L);
    }

    // 返回页面时恢复上次加载的状态
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (statusController != null) {
                if (pendingPage == null) {
                    statusController.showEmpty(false);
                } else {
                    onPageLoadedQuietly(pendingPage);
                }
            }
        }
    };

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Stops any playing video once the timeline is hidden.
        videoController.stop();
    }

    /**
     * Plays videos started from list items through onVideoPlay and is stopped in onInvisible.
     */
    private VideoPlayerManager videoController = new VideoPlayerManager();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The dispatcher gets swipeListener, scrollLoadListener and pinLoadingController only when
        // the activity implements ScrollCallback, so without it scroll-triggered loading does not
        // run.
        if (getActivity() instanceof ScrollDispatcher.ScrollCallback) {
            scrollDispatcher.addListener((ScrollDispatcher.ScrollCallback) getActivity());
            scrollDispatcher.addListener(swipeListener);
            scrollDispatcher.addListener(scrollLoadListener);
            scrollDispatcher.addListener(pinLoadingController);
        }
        if (getActivity() instanceof FeedListener) {
            feedListener.setListener((FeedListener) getActivity());
        }
        if (getActivity() instanceof im.yixin.family.ui.timeline.activity.PullRefreshController.ViewStateListener) {
            swipeListener.setListener((im.yixin.family.ui.timeline.activity.PullRefreshController.ViewStateListener) getActivity());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears all scroll listeners; onAttach adds them again on the next attach.
        scrollDispatcher.clearListeners();
        feedListener.setListener((FeedListener) null);
        swipeListener.setListener(null);
    }

    /**
     * Builds a tag from the family id, e.g. family "42" gives "TAG_FAMILY42".
     */
    public static String familyTag(String familyId) {
        return "TAG_FAMILY" + familyId;
    }

    /**
     * Requests the next page once per arming, when the visible position comes within one page of
     * the end.
     */
    private class ScrollLoadListener implements ScrollDispatcher.ScrollCallback {
        private boolean loading;

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public void onPositionChanged(float offset, float delta, int total) {
            // 未开启加载时不做处理
            if (!loading) {
                return;
            }
            if (adapter == null || pullToRefresh == null) {
                return;
            }
            if (!adapter.hasFeeds()) {
                return;
            }
            // 数量大于一页允许滚动加载
            if (adapter.getItemCount() < FeedController.getPageSize()) {
                return;
            }
            // 距离末尾不足一页时提前加载
            if (total + FeedController.getPageSize() < adapter.getItemCount()) {
                return;
            }
            // Disarms so one approach to the end fires a single load; onCountChanged arms it again
            // after a page arrives.
            loading = false;
            pullToRefresh.triggerBottomRefresh();
        }

        @Override
        public void onScrollStateChange(int state) {
        }
    }

    /**
     * Routes item actions to the host activity and to TimelineActions, tagging each with the "首页"
     * page label for statistics.
     */
    private class FeedActionListener implements TimelineActionListener {
        private FeedListener listener;
        private ScrollAdjuster helper;

        /**
         * Does nothing without an activity listener; otherwise it opens the reply panel and
         * schedules a scroll adjust by offset for the item view.
         */
        @Override
        public void onReplyClick(FeedEntry feed, View itemView, int offset) {
            if (listener != null) {
                feed.setPage("首页");
                listener.onReplyRequested(feed);

                if (helper != null) {
                    helper.scheduleScrollAdjust(itemView, offset);
                }
            }
        }

        @Override
        public void onShareClick(View view, FeedBundle bundle) {
            // The reply panel is dismissed first when a listener is present, then the feed is
            // shared with the current session's account id.
            if (listener != null) {
                listener.dismissReplyPanel();
            }
            TimelineHelper.shareFeed(getActivity(), bundle,
                    SessionManager.getInstance().getCurrentSession().getAccountId(), "首页");
        }

        @Override
        public void onVideoPlay(VideoPlayer player) {
            StatTracker.trackEvent("ClickVideo", "Timeline",
                    StatTracker.newParams(1).put("page", "首页").build());

            videoController.play(getActivity(), player);
        }

        @Override
        public void onAvatarClick(View view, FeedBundle bundle) {
            TimelineActions.openFamilyPhotoFromFragment(TimelineFamilyFragment.this, bundle);
        }

        @Override
        public void onLikeClick(View view, FeedBundle bundle) {
            TimelineActions.toggleLike(bundle, "首页");
        }

        @Override
        public void onPhotoClick(Context context, int index, List<TimelineItem> images) {
            TimelineActions.showLargeImages(context, index, images, "首页");
        }

        @Override
        public void onMovieClick(Context context, FeedBundle bundle) {
            TimelineActions.playMovie(context, bundle, "首页");
        }

        @Override
        public void onVideoFullScreen(Context context, VideoPlayer player) {
            TimelineActions.playVideoFullScreen(context, player, "首页");
        }

        public void setListener(FeedListener listener) {
            this.listener = listener;
        }

        public void setHelper(ScrollAdjuster helper) {
            this.helper = helper;
        }

        public void notifyReplySent() {
            if (listener != null) {
                listener.onReplySent();
            }
        }
    }

    /**
     * Passes the presenter's member count, or 0 before the presenter exists, to the invite guide.
     */
    private Runnable inviteGuideTask = new Runnable() {
        @Override
        public void run() {
            int count = presenter != null ? presenter.getMemberCount() : 0;
            inviteGuideHelper.showInviteGuide(getActivity(), recyclerView, familyId, count);
        }
    };

    /**
     * Created with the Looper of the thread that constructs the fragment; all delayed refresh,
     * load-more and retry tasks go through it.
     */
    private Handler handler = new Handler();

    /**
     * Given to the error view by handlePage; it shows progress and runs a full refresh after 500
     * ms.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (statusController != null) {
                statusController.showProgress();
            }
            handler.postDelayed(refreshTask, 500L);
        }
    };

    /**
     * Ignored while detached or hidden. Reason 1 sets the refreshing state and enables bottom
     * loading only when feeds exist; reasons 3 and 5 anchor the first visible item.
     */
    @Override
    public void onDataChanged(int reason) {
        if (!isAttached() || isHidden()) {
            return;
        }
        switch (reason) {
            case 1:
                boolean hasFeed = presenter.hasFeeds();
                swipeListener.setRefreshing(hasFeed);
                pullToRefresh.setBottomEnabled(hasFeed);
                break;
            case 3:
            case 5:
                scrollToTopHelper.anchorFirstVisibleItem();
                break;
        }
    }
}
