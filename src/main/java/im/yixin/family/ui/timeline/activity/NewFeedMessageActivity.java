/*
 * Shows one family's new feeds in a pull-to-refresh RecyclerView and keeps the list in step with
 * page results and app events. onCreate wires the views, shows a progress state, then creates a
 * FeedListManager for the family and loads the first page. Every page result comes back through
 * dataListener, which rebinds the adapter and picks the empty, error or content state. onEvent
 * hands each event to a refresh handler, then routes feed detail, comment and page events whose
 * key equals familyId to the adapter or to toasts. Reply taps open a shared reply panel, which the
 * back key closes before the activity is left.
 */
package im.yixin.family.ui.timeline.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed.FeedBundleList;
import im.yixin.family.feed.FeedListManager;
import im.yixin.family.keyboard.widget.YXReplyPanelLayout;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.StatusBarHelper;
import im.yixin.family.ui.common.status.StatusController;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;
import im.yixin.family.ui.timeline.dataset.FeedViewFactory;
import im.yixin.family.ui.timeline.dataset.TimelineAdapter;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.helper.ReplyPanelController;
import im.yixin.family.ui.timeline.helper.ScrollAdjuster;
import im.yixin.family.ui.timeline.helper.TimelineActions;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.helper.TimelineRefreshHandler;
import im.yixin.family.ui.timeline.helper.TimelineStatusFactory;
import im.yixin.family.ui.timeline.detail.FeedListener;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.media.video.VideoPlayer;
import im.yixin.media.video.VideoPlayerManager;
import im.yixin.stat.StatTracker;
import im.yixin.util.ToastUtils;

import java.util.List;

/**
 * Serves as the FeedListener for the reply panel: onReplyRequested, onReplySent and
 * dismissReplyPanel all act through replyPanel and do nothing until initViews has created it.
 */
public class NewFeedMessageActivity extends YXFBaseActivity implements FeedListener {

    /**
     * Family id from the launching intent. Events are handled only when their key equals it, and
     * it is marked read after a fresh load. It is null when the extra is absent, which
     * TextUtils.equals still compares.
     */
    private String familyId;
    private TimelineAdapter feedAdapter;
    private YXFPtrLayout refreshLayout;
    /**
     * Page list owned by feedController; dataListener reads its size and hasMore, and onDestroy
     * unregisters from it.
     */
    private FeedBundleList feedDataSource;
    private RecyclerView recyclerView;
    private FeedListManager feedController;

    private ReplyPanelController replyPanel;
    private StatusController statusView;
    private ScrollAdjuster scrollHelper;

    // 动态通知处理
    private TimelineRefreshHandler eventHandler;

    // 视频播放
    private VideoPlayerManager videoPlayer = new VideoPlayerManager();

    /**
     * Launches the activity; onCreate reads back only the familyid extra, so last_time is not used
     * by the code here.
     */
    public static void start(Context context, String familyId, long likeLastTime) {
        Intent intent = new Intent(context, NewFeedMessageActivity.class);
        intent.putExtra("familyid", familyId);
        intent.putExtra("last_time", likeLastTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so the translucent status bar is set
        // up before the layout is inflated.
        ToolbarHelper.enableTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feed);
        ToolbarHelper.enableLightStatusBar(this);
        StatusBarHelper.setLightStatusBar(this);

        familyId = getIntent().getStringExtra("familyid");

        // Order matters: bindViews fills refreshLayout and recyclerView, which initViews
        // configures. initViews creates statusView, feedAdapter and eventHandler, which the
        // progress call, dataListener and onEvent use afterwards.
        bindViews();
        initToolbar();
        initViews();

        // 显示进度条
        statusView.showProgress();
        // 数据
        initDataSource();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tint is applied each time the activity becomes visible and cleared again in onStop.
        ToolbarHelper.applyStatusBarTint(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToolbarHelper.clearStatusBarTint(this);
    }

    //--------------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------------

    private void initToolbar() {
        YXFCompactToolbar toolbar = (YXFCompactToolbar) findViewById(R.id.compact_toolbar);
        toolbar.setTitle(getString(R.string.new_feed_message));
        // 设置返回按钮
        toolbar.setHomeAsUpIndicator(true);
    }

    private void bindViews() {
        refreshLayout = (YXFPtrLayout) findViewById(R.id.ptr_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initDataSource() {
        // The manager is bound to the current session's feed service and to this familyId. start
        // comes before getBundleList and loadFirstPage, and stop in onDestroy ends it.
        feedController = new FeedListManager(SessionManager.getInstance().getCurrentSession().getFeedService(), familyId);
        feedController.start();
        // 获取数据
        feedDataSource = feedController.getBundleList();
        // 监听数据变化
        feedDataSource.addListener(dataListener);
        // 加载一次
        feedController.loadFirstPage();
    }

    private void initViews() {

        // PullToRefresh
        refreshLayout.setPullDownEnable(true);
        // Pull-up starts off; dataListener turns it on only while the list reports more pages.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnRefreshListener(new YXFPtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down restarts from the first page, while onLoadMore asks the manager for
                // the next page.
                reloadFeeds();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // 列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        FeedViewFactory feedViews = new FeedViewFactory(itemClickListener);
        feedAdapter = new TimelineAdapter(feedViews);
        recyclerView.setAdapter(feedAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, item change notifications rebind rows in place without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);

        // 动态监听器
        eventHandler = new TimelineRefreshHandler(feedAdapter);

        // 自动滚动处理辅助类
        scrollHelper = new ScrollAdjuster(layoutManager);

        // 评论
        replyPanel = new ReplyPanelController((YXReplyPanelLayout) findViewById(R.id.timeline_reply));

        // 状态视图
        ViewGroup container = (ViewGroup) findViewById(R.id.timeline_view_status);
        // The status controller switches the area between refreshLayout and the progress, empty or
        // error views inside timeline_view_status.
        statusView = TimelineStatusFactory.newBuilder(container)
                .setContentView(refreshLayout)
                .build();
    }

    //--------------------------------------------------------------------------------
    // Loader
    //--------------------------------------------------------------------------------

    private void loadMore() {
        feedController.loadNextPage();
    }

    private void reloadFeeds() {
        feedController.loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放
        if (feedController != null) {
            // stop pairs with start in initDataSource, and removing dataListener keeps later page
            // results from calling into this destroyed activity.
            feedController.stop();
        }
        // 注销监听器
        if (feedDataSource != null) {
            feedDataSource.removeListener(dataListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared player that onVideoPlay started whenever the activity leaves the
        // foreground.
        videoPlayer.pause();
    }

    /**
     * Called for every page result. fresh is the success case; otherwise error carries the code.
     * Pull-up is reset from hasMore each time, and the adapter is rebound to the whole list, not
     * to a range.
     */
    FeedBundleList.ResultListener dataListener = new FeedBundleList.ResultListener() {
        @Override
        public void onResult(boolean fresh, Integer error) {

            refreshLayout.refreshComplete();
            refreshLayout.setPullUpEnable(feedDataSource.hasMore());
            statusView.showEmpty(false);

            // 刷新一下
            if (feedAdapter != null) {
                feedAdapter.setBundles(feedDataSource);
                feedAdapter.notifyDataSetChanged();
            }

            // Example: a fresh result with zero rows marks the family read and shows no_new_feed.
            // A failed result with zero rows shows a full error view whose tap shows progress and
            // reloads page one. A failed result that still has rows keeps them and only reports
            // the code.
            if (fresh) {
                FamilySession session = SessionManager.getInstance().getCurrentSession();
                if (session != null) {
                    // The family is marked read only after a successful load, and only when a
                    // session exists.
                    session.getSyncService().markRead(familyId);
                }
                // 刷新成功了
                if (feedDataSource.size() == 0) {
                    statusView.showEmptyText(R.string.no_new_feed);
                }
            } else if (feedDataSource.size() == 0) {
                statusView.showError(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusView.showProgress();
                        reloadFeeds();
                    }
                });
            } else {
                ErrorCodeHelper.handleCode(NewFeedMessageActivity.this, error);
            }
        }
    };

    //--------------------------------------------------------------------------------
    // Reply
    //--------------------------------------------------------------------------------

    @Override
    public void onReplyRequested(FeedEntry feedEntry) {
        // Sets the reply target and shows the panel without clearing the draft.
        if (replyPanel != null) {
            replyPanel.setReplyTarget(feedEntry);
            replyPanel.showPanel();
        }
    }

    @Override
    public void onReplySent() {
        // Clears the draft as well as dismissing, unlike dismissReplyPanel, which only dismisses.
        if (replyPanel != null) {
            replyPanel.clearDraft();
            replyPanel.dismiss();
        }
    }

    @Override
    public void dismissReplyPanel() {
        if (replyPanel != null) {
            replyPanel.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 处理回执面板
        if (replyPanel != null && replyPanel.handleBack()) {
            // handleBack returning true means the reply panel used the back key, so the activity
            // stays open.
            return;
        }
        super.onBackPressed();
    }


    //--------------------------------------------------------------------------------
    // Event & Business response
    //--------------------------------------------------------------------------------


    @Override
    public void onEvent(YXFEvent event) {
        // super sees every event first; the rest is skipped when isInActivityStack returns false.
        super.onEvent(event);

        if (!isInActivityStack()) {
            return;
        }

        // 使用监听器监听刷新的动作
        eventHandler.onFeedEvent(event);

        // eventHandler has already seen the event whatever its code. The switch then casts by code
        // and acts only when the event's key equals familyId, so events for other families are
        // ignored here.
        switch (event.getCode()) {
            case -2147418110:
                FeedDetailEvent de = (FeedDetailEvent) event;
                // 是否是当前的数据
                if (TextUtils.equals(de.getKey(), familyId)) {
                    handleDetailEvent(de);
                }
                break;
            case -2147418108:
                CommentEvent ce = (CommentEvent) event;
                // 是否是当前的数据
                if (TextUtils.equals(ce.getKey(), familyId)) {
                    handleAddResult(ce);
                }
                break;
            case -2147418107:
                FeedPageEvent pe = (FeedPageEvent) event;
                // 是否是当前的数据
                if (TextUtils.equals(pe.getKey(), familyId)) {
                    handleDeleteResult(pe);
                }
                break;
            default:
                break;
        }
    }

    private void handleDetailEvent(FeedDetailEvent event) {
        if (event.hasCause()) {
            int code = event.getErrorCode();
            ErrorCodeHelper.handleCode(this, code);
        } else {
            if (feedAdapter != null) {
                feedAdapter.onFeedDeleted(event);
            }
        }
    }

    /**
     * Errors show a like or comment delete failure depending on isLike. On success the adapter
     * gets the event.
     */
    private void handleDeleteResult(FeedPageEvent event) {
        if (event.hasCause()) {
            // 出现错误了,这里显示的会是删除错误了
            if (event.isLike()) {
                ToastUtils.show(this, R.string.timeline_like_delete_failed);
            } else {
                ToastUtils.show(this, R.string.timeline_comment_delete_failed);
            }
        } else {
            // 通知删除完成
            if (feedAdapter != null) {
                feedAdapter.onCommentChanged(event);
            }
        }
    }

    private void handleAddResult(CommentEvent event) {
        if (event.hasCause()) {
            if (event.isLike()) {
                ToastUtils.show(this, R.string.timeline_like_add_failed);
            } else {
                ToastUtils.show(this, R.string.timeline_comment_add_failed);
            }
        } else {
            boolean found = false;
            if (feedAdapter != null) {
                // found stays false when there is no adapter, so the panel is reset only when the
                // adapter reports that it took the comment.
                found = feedAdapter.onCommentReceived(event);
            }
            // 如果是评论，那么就需要重置啊
            if (event.isReply() && found) {
                // A confirmed reply clears the draft and dismisses the panel through onReplySent.
                // Likes and unmatched comments leave the panel as it is.
                onReplySent();
            }
        }
    }


    //--------------------------------------------------------------------------------
    // Actions
    //--------------------------------------------------------------------------------

    // 事件的交互处理
    private TimelineActionListener itemClickListener = new TimelineActionListener() {


        // Only this action checks replyPanel. It tags the entry with the page label that the other
        // actions also pass, then opens the panel and keeps any draft. It then hands the tapped
        // row and its y value to scrollHelper.
        @Override
        public void onReplyClick(FeedEntry feedEntry, View itemView, int viewY) {
            if (replyPanel != null) {
                // 点击评论和点赞
                feedEntry.setPage("新动态");
                onReplyRequested(feedEntry);

                if (scrollHelper != null) {
                    scrollHelper.scheduleScrollAdjust(itemView, viewY);
                }
            }
        }

        @Override
        public void onShareClick(View itemView, FeedBundle feedBundle) {
            // 分享
            // 转发一个消息
            dismissReplyPanel();
            TimelineHelper.shareFeed(NewFeedMessageActivity.this, feedBundle,
                    SessionManager.getInstance().getCurrentSession().getAccountId(), "新动态");
        }

        @Override
        public void onVideoPlay(VideoPlayer player) {
            // Records a ClickVideo stat with the page label, then hands the player to videoPlayer,
            // the same manager that onPause pauses.
            StatTracker.track("ClickVideo", "Timeline", StatTracker.begin(1)
                    .put("page", "新动态").build());
            // 播放
            videoPlayer.play(NewFeedMessageActivity.this, player);
        }

        @Override
        public void onAvatarClick(View itemView, FeedBundle feedBundle) {
            TimelineActions.openFamilyPhotoFromActivity(NewFeedMessageActivity.this, feedBundle);
        }

        @Override
        public void onLikeClick(View itemView, FeedBundle feedBundle) {
            TimelineActions.toggleLike(feedBundle, "新动态");
        }

        @Override
        public void onPhotoClick(Context c, int index, List<TimelineItem> items) {
            TimelineActions.showLargeImages(c, index, items, "新动态");
        }

        @Override
        public void onMovieClick(Context c, FeedBundle feedBundle) {
            TimelineActions.playMovie(c, feedBundle, "新动态");
        }

        @Override
        public void onVideoFullScreen(Context context, VideoPlayer player) {
            TimelineActions.playVideoFullScreen(context, player, "新动态");
        }
    };

}
