/*
 * Shows one feed with its comments and likes in a list. Callers start it through the two static
 * methods, which put the family id, the feed id and possibly the whole bundle into the intent.
 * onCreate reads these extras, builds the toolbar, the list, the pull-to-refresh layout, the reply
 * panel and the status view, then either shows the passed bundle or shows progress and asks the
 * current session for the feed. Every event first goes to TimelineRefreshHandler, then is
 * dispatched by code to show the feed, an error page, a toast, a comment update or finish. The
 * reply panel is shared by the click listener, the scroll listener and the back key.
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

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.error.ErrorCodes;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.keyboard.widget.YXReplyPanelLayout;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleEvent;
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
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.b.TimelineItem;
import im.yixin.family.ui.timeline.c.a.DividerItemDecoration2;
import im.yixin.family.ui.timeline.detail.FeedListener;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.dataset.CompactFeedViewFactory;
import im.yixin.family.ui.timeline.dataset.FeedAdapter;
import im.yixin.family.ui.timeline.helper.ReplyPanelController;
import im.yixin.family.ui.timeline.helper.ScrollAdjuster;
import im.yixin.family.ui.timeline.helper.TimelineActions;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.helper.TimelineRefreshHandler;
import im.yixin.family.ui.timeline.helper.TimelineStatusFactory;
import im.yixin.media.video.VideoPlayer;
import im.yixin.media.video.VideoPlayerManager;
import im.yixin.stat.StatTracker;

import java.util.List;

/**
 * 1轮Feed详情页面
 * <p/>
 * 使用说明:
 *
 * @see #startWithFamilyAndFeedId(Context, String, long)
 * @see #startWithBundle(Context, FeedBundle)
 */
public class TimelineDetailActivity extends YXFBaseActivity implements FeedListener {

    /**
     * The three extra keys tie the static start methods to readIntentExtras, so a key must change
     * in both places together.
     */
    private static final String KEY_FAMILY_ID = "FAMILY_ID";

    private static final String KEY_FEED_ID = "FEED_ID";

    private static final String KEY_FEED_BUNDLE = "FEED_BUNDLE";

    /**
     * The page tag is passed to TimelineActions, shareFeed and FeedEntry.setPage on every click
     * from this page.
     */
    private static final String DETAIL = "详情页";

    /**
     * Extra启动
     */
    public static void startWithFamilyAndFeedId(Context context, String familyId, long primaryFeedId) {
        // No bundle is attached, so onCreate shows progress and fetches the feed; a primaryFeedId
        // of 0 makes onCreate stop before building the list.
        Intent intent = new Intent(context, TimelineDetailActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_FEED_ID, primaryFeedId);
        context.startActivity(intent);
    }

    /**
     * Bundle启动
     */
    public static void startWithBundle(Context context, FeedBundle bundle) {
        if (bundle != null) {
            Intent intent = new Intent(context, TimelineDetailActivity.class);
            intent.putExtra(KEY_FAMILY_ID, bundle.getFamilyId());
            intent.putExtra(KEY_FEED_ID, bundle.getFeedId());
            // The bundle is attached only when comments plus likes stay under 1000: 600 comments
            // and 500 likes give 1100, so only the ids are sent and the page loads the feed
            // itself.
            if (bundle.getCommentCount() + bundle.getLikeCount() < 1000) {
                intent.putExtra(KEY_FEED_BUNDLE, bundle);
            }
            // A null bundle starts nothing.
            context.startActivity(intent);
        }
    }

    /**
     * These helpers stay null until setupRecyclerView runs, which is why the event, click and back
     * handlers check them before use.
     */
    private TimelineRefreshHandler eventHelper;       // 事件处理
    private ReplyPanelController replyHelper;          // 回复面板
    private YXFPtrLayout ptrLayout;              // 列表刷新
    private ScrollAdjuster layoutHelper;           // 列表微滚
    private FeedAdapter adapter;                   // 列表数据
    private StatusController statusHelper;            // 异常页面
    private VideoPlayerManager videoHelper;            // 播放器帮助
    private String familyId;                // 家庭id
    private long feedId;                  // 一轮id
    private FeedBundle feedBundle;            // bundle引用

    public TimelineDetailActivity() {
        // The player manager is made in the constructor so onPause can call stop even when
        // onCreate returned early.
        videoHelper = new VideoPlayerManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启用透明通知栏
        ToolbarHelper.enableTranslucentStatus(this);
        // 初始化
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.timeline_activity_detail);
        // 启用浅色通知栏
        ToolbarHelper.enableLightStatusBar(this);
        StatusBarHelper.setLightStatusBar(this);
        // 设置参数
        readIntentExtras();
        // With an empty family id or a feed id of 0 the page keeps only the bare layout; the
        // helper fields stay null and the later null checks make events and clicks skip their
        // work.
        if (TextUtils.isEmpty(familyId) || feedId == 0) {
            return;
        }
        // 初始化组件
        setupToolbar();
        // 初始化列表
        setupRecyclerView();
        // 刷新数据
        if (feedBundle != null) {
            // A bundle carried in the intent is shown at once without a request; pull-to-refresh
            // can still fetch a newer copy.
            showFeed(feedBundle);
        } else {
            statusHelper.showProgress();
            loadFeed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 为当前界面设置浅色通知栏
        ToolbarHelper.applyStatusBarTint(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 清除当前页面通知栏颜色设置
        ToolbarHelper.clearStatusBarTint(this);
    }

    /**
     * 刷新家庭1轮
     */
    private void loadFeed() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // Without a current session no request is made, so whatever progress view or pull
        // indicator the caller showed stays as it is.
        if (session == null) {
            return;
        }

        // The return value is unused; the page changes only when events reach onEvent.
        session.getFeedManager(familyId).getFeedDetail(feedId);
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        // 事件处理
        if (eventHelper != null) {
            // The handler runs before the switch, so it sees every event, including those the
            // switch ignores.
            eventHelper.onFeedEvent(event);
        }

        // 业务处理
        switch (event.getCode()) {
            case -2147418106:
                FeedBundleEvent refreshEvent = (FeedBundleEvent) event;
                // The event key is compared with the family id only, and the statusHelper check
                // also covers the early return in onCreate; both the status view and the pull
                // indicator are reset before the result is inspected.
                if (statusHelper != null && familyId.equals(refreshEvent.getKey())) {
                    statusHelper.showEmpty(false);
                    ptrLayout.setPullRefreshUI(false);
                    // 是否有异常
                    Integer code = refreshEvent.getErrorCode();
                    if (refreshEvent.hasCause() && code != null) {
                        // These two codes show the error page even when the list already has
                        // content.
                        if (ErrorCodes.MEMBER_NOT_IN_FAMILY.getCode() == code || ErrorCodes.FEED_NOT_EXIST.getCode() == code) {
                            // 非家庭成员或1轮不存在时展示错误页面
                            showError(code);
                        } else {
                            // 当有异常但是页面UI已经加载完成时，执行异常后置处理
                            if (adapter == null || adapter.getItemCount() <= 0) {
                                showError(code);
                            } else {
                                // The list already has items, so they stay visible and
                                // ErrorCodeHelper handles the code instead.
                                ErrorCodeHelper.handleCode(this, code);
                            }
                        }
                    } else {
                        // 刷新数据
                        showFeed(refreshEvent.getBundle());
                    }
                }
                break;
            case -2147418108:
                CommentEvent addEvent = (CommentEvent) event;
                onAddResult(addEvent);
                break;
            case -2147418107:
                FeedPageEvent deleteEvent = (FeedPageEvent) event;
                onDeleteResult(deleteEvent);
                break;
            case -2147418110:
                FeedDetailEvent deletedEvent = (FeedDetailEvent) event;
                // Both the family id and the feed id must match before the page closes;
                // TextUtils.equals also accepts a null familyId.
                if (TextUtils.equals(familyId, deletedEvent.getKey()) && feedId == deletedEvent.getFeedId()) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the page leaves the foreground.
        videoHelper.stop();
    }

    /**
     * 展示错误页面
     */
    private void showError(Integer code) {
        // The retry click shows progress at once and calls loadFeed 500 ms later through the
        // clicked view's postDelayed.
        statusHelper.showError(code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusHelper.showProgress();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeed();
                    }
                }, 500);

            }
        });
    }

    /**
     * 展示1轮
     */
    private void showFeed(FeedBundle bundle) {
        if (adapter != null) {
            // adapter is null only when onCreate returned before setupRecyclerView.
            adapter.setBundle(bundle);
        }
    }

    /**
     * 删除结果
     */
    private void onDeleteResult(FeedPageEvent event) {
        if (event.hasCause()) {
            // isLike picks the like-delete message. Every other failed delete gets the
            // comment-delete message.
            if (event.isLike()) {
                ToastUtils.show(TimelineDetailActivity.this, R.string.timeline_like_delete_failed);
            } else {
                ToastUtils.show(TimelineDetailActivity.this, R.string.timeline_comment_delete_failed);
            }
        } else {
            if (adapter != null) {
                adapter.onCommentChanged(event);
            }
        }
    }

    /**
     * 添加结果
     */
    private void onAddResult(CommentEvent event) {
        if (event.hasCause()) {
            if (event.isLike()) {
                ToastUtils.show(TimelineDetailActivity.this, R.string.timeline_like_add_failed);
            } else {
                ToastUtils.show(TimelineDetailActivity.this, R.string.timeline_comment_add_failed);
            }
        } else {
            // A successful reply clears the draft and closes the panel before the adapter gets the
            // new comment; likes and other adds skip that step.
            if (event.isReply()) {
                onReplySent();
            }

            if (adapter != null) {
                adapter.onCommentReceived(event);
            }
        }
    }

    /**
     * 点击监听
     *
     * @see #setupRecyclerView()
     */
    private TimelineActionListener clickListener = new TimelineActionListener() {
        @Override
        public void onLikeClick(View view, FeedBundle bundle) {
            TimelineActions.toggleLike(bundle, DETAIL);
        }

        @Override
        public void onReplyClick(FeedEntry entry, View view, int position) {
            if (replyHelper != null) {
                // The entry is tagged with this page's name, then becomes the reply target with
                // the panel shown.
                entry.setPage(DETAIL);
                onReplyRequested(entry);
                if (layoutHelper != null) {
                    // The clicked view and its adapter position go to ScrollAdjuster after the
                    // panel has been asked to show.
                    layoutHelper.scheduleScrollAdjust(view, position);
                }
            }
        }

        @Override
        public void onShareClick(View view, FeedBundle bundle) {
            // The reply panel is closed before the share flow starts.
            dismissReplyPanel();
            FamilySession session = SessionManager.getInstance().getCurrentSession();
            String uid = session.getAccountId();
            TimelineHelper.shareFeed(TimelineDetailActivity.this, bundle, uid, DETAIL);
        }

        @Override
        public void onVideoPlay(VideoPlayer video) {
            // The page parameter uses the same text as DETAIL.
            StatTracker.trackEvent("ClickVideo", "Timeline", StatTracker.newParams(1).put("page", "详情页").build());
            videoHelper.play(TimelineDetailActivity.this, video);
        }

        @Override
        public void onAvatarClick(View view, FeedBundle bundle) {
            TimelineActions.openFamilyPhotoFromActivity(TimelineDetailActivity.this, bundle);
        }

        @Override
        public void onMovieClick(Context context, FeedBundle bundle) {
            TimelineActions.playMovie(context, bundle, DETAIL);
        }

        @Override
        public void onPhotoClick(Context context, int index, List<TimelineItem> items) {
            TimelineActions.showLargeImages(context, index, items, DETAIL);
        }

        @Override
        public void onVideoFullScreen(Context context, VideoPlayer video) {
            TimelineActions.playVideoFullScreen(context, video, DETAIL);
        }
    };

    /**
     * 初始化标题栏
     */
    private void setupToolbar() {
        YXFCompactToolbar toolbar = (YXFCompactToolbar) findViewById(R.id.compact_toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setHomeAsUpIndicator(true);
    }

    /**
     * 初始化界面
     */
    private void setupRecyclerView() {
        CompactFeedViewFactory viewFactory = new CompactFeedViewFactory(clickListener);
        adapter = new FeedAdapter(viewFactory);
        eventHelper = new TimelineRefreshHandler(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The divider decoration gets the same view factory that the adapter uses.
        recyclerView.addItemDecoration(new DividerItemDecoration2(viewFactory, -1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (replyHelper != null) {
                    // Every scroll state change of the list is forwarded to the reply panel
                    // controller.
                    replyHelper.onIconSelected(newState);
                }
            }
        });

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are off, so updates from setBundle or onCommentChanged rebind items
        // without the default cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        ptrLayout = (YXFPtrLayout) findViewById(R.id.ptr_layout);
        ptrLayout.setPullDownEnable(true);
        // Only pull-down is enabled, which leaves the empty onLoadMore below without a caller from
        // the pull-up gesture.
        ptrLayout.setPullUpEnable(false);
        ptrLayout.setOnRefreshListener(new YXFPtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reuses loadFeed; the indicator is turned off in onEvent once a
                // matching bundle event arrives.
                loadFeed();
            }

            @Override
            public void onLoadMore() {

            }
        });

        layoutHelper = new ScrollAdjuster(layoutManager);
        replyHelper = new ReplyPanelController((YXReplyPanelLayout) findViewById(R.id.timeline_reply));
        // The status controller is built with ptrLayout as its content view, which the progress,
        // empty and error states use.
        statusHelper = TimelineStatusFactory.newBuilder((ViewGroup) findViewById(R.id.timeline_view_status))
                .setContentView(ptrLayout)
                .build();
    }

    /**
     * 读取Extras参数
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            familyId = intent.getStringExtra(KEY_FAMILY_ID);
            // A missing feed id reads as 0, which onCreate treats as invalid.
            feedId = intent.getLongExtra(KEY_FEED_ID, 0);
            // This is null when the page was started by id only or when the bundle was left out
            // for being 1000 or more comments plus likes.
            feedBundle = intent.getParcelableExtra(KEY_FEED_BUNDLE);
        }
    }

    @Override
    public void onReplyRequested(FeedEntry feed) {
        if (replyHelper != null) {
            // The target is set before the panel is shown.
            replyHelper.setReplyTarget(feed);
            replyHelper.showPanel();
        }
    }

    @Override
    public void onReplySent() {
        if (replyHelper != null) {
            // The draft is cleared before the panel is dismissed.
            replyHelper.clearDraft();
            replyHelper.dismiss();
        }
    }

    @Override
    public void dismissReplyPanel() {
        if (replyHelper != null) {
            replyHelper.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When the reply panel consumes the back key, the activity stays open; otherwise the
        // default back handling runs.
        if (replyHelper != null && replyHelper.handleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
