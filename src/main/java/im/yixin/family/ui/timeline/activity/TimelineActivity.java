package im.yixin.family.ui.timeline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFCommonEventCodes;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.keyboard.widget.YXReplyPanelLayout;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.ReadState;
import im.yixin.family.proto.service.event.family.FamilyInfoEvent;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.proto.service.request.NotifyHandler;
import im.yixin.family.proto.service.request.SyncState;
import im.yixin.family.protobuf.Common.FamilyInfo;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.circle.Guide2CreateFamilyActivity;
import im.yixin.family.ui.common.status.StatusBarHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.post.PostBaseActivity;
import im.yixin.family.ui.timeline.fragment.TimelineFamilyFragment;
import im.yixin.family.ui.timeline.helper.DialogQueue;
import im.yixin.family.ui.timeline.helper.FamilyListController;
import im.yixin.family.ui.timeline.helper.PublishOverlayController;
import im.yixin.family.ui.timeline.helper.ReplyPanelController;
import im.yixin.family.ui.timeline.helper.ScrollDispatcher;
import im.yixin.family.ui.timeline.detail.FeedListener;
import im.yixin.family.ui.timeline.b.FeedEntry;
import im.yixin.family.ui.timeline.widget.FamilyListOverlay;
import im.yixin.family.ui.timeline.widget.TimelineToolbar;
import im.yixin.family.upgrade.UpgradeHelper;
import im.yixin.media.ImageLoaderHelper;
import im.yixin.stat.StatTracker;
import im.yixin.util.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Timeline host Activity: shows one TimelineFamilyFragment per family and switches between them.
 */
public class TimelineActivity extends YXFBaseActivity
        implements PullRefreshController.ViewStateListener, FeedListener, ScrollDispatcher.ScrollCallback {
    private View statusBarView;
    private ViewGroup rootView;
    private TimelineToolbar toolbar;
    private View progressView;
    private PublishOverlayController mediaPanelHelper;
    private PendingLoader refreshState = new PendingLoader();
    private FamilyListController familyOverlayHelper;
    private String currentFamilyId;
    private ReplyPanelController replyPanelHelper;
    private FamilyFragmentTracker fragmentTracker = new FamilyFragmentTracker();
    private Handler handler;
    private Runnable createFamilyRunnable = new Runnable() {
        @Override
        public void run() {
            Guide2CreateFamilyActivity.start(TimelineActivity.this);
        }
    };

    public static void start(Context context, String familyId) {
        Intent intent = new Intent(context, TimelineActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent with an empty one so getIntent() no longer returns this
        // FAMILY_ID. The new intent is applied once, by the next line.
        setIntent(new Intent());
        handleFamilyIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so translucency is already set when the
        // layout is inflated.
        ToolbarHelper.enableTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_activity_entrance);
        ToolbarHelper.enableLightStatusBar(this);
        StatusBarHelper.setLightStatusBar(this);
        initViews();
        initPanels();
        // The handler must exist before handleFamilyIntent. That call can load the family list at
        // once, and onFamilyListLoaded uses the handler without a null check. initViews and
        // initPanels must also run first, because that load needs the toolbar and the overlay
        // helpers.
        handler = new Handler(getMainLooper());
        scheduleDelayedCheck();
        handleFamilyIntent(getIntent());
    }

    private void handleFamilyIntent(Intent intent) {
        // An empty or missing id is ignored. Without a PreferenceDatabase the id is not stored and
        // no load is triggered.
        String familyId = intent.getStringExtra("FAMILY_ID");
        if (!TextUtils.isEmpty(familyId)) {
            PreferenceDatabase cache = PreferenceDatabase.getCurrent();
            if (cache != null) {
                cache.getTlStore().setLastFamilyId(familyId);
                refreshState.markFamilyReady();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ToolbarHelper.applyStatusBarTint(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToolbarHelper.clearStatusBarTint(this);
    }

    /**
     * Upgrade check runs 1000 ms after creation. It is skipped if the activity has left the stack
     * by then.
     */
    private void scheduleDelayedCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInActivityStack())
                    return;
                UpgradeHelper.checkUpgrade(TimelineActivity.this);
            }
        }, 1000);
    }

    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.timeline_root);
        toolbar = (TimelineToolbar) findViewById(R.id.timeline_toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setRightText("个人中心");
        toolbar.setUnreadIndicator(hasUnreadMessages());

        toolbar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.trackEvent("ClickSetting", "Timeline");
                ActivityNavigator.openSelfCenter(TimelineActivity.this);
            }
        });

        progressView = findViewById(R.id.timeline_main_progress);
        statusBarView = findViewById(R.id.status_bar);
        updateStatusBarVisibility();
    }

    /**
     * Unread is true when the read state reports a count above zero. Otherwise it falls back to
     * pending push notifications. A missing session or services count as no unread.
     */
    public boolean hasUnreadMessages() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        if (session == null) {
            return false;
        }

        SyncState syncState = session.getSyncState();
        ReadState readState = syncState == null ? null : syncState.getMessagesReadState();
        if (readState != null && readState.getUnreadCount() > 0) {
            return readState.getUnreadCount() > 0;
        } else {
            NotifyHandler notifyHandler = session.getNotifyHandler();
            return notifyHandler != null && notifyHandler.hasPending();
        }
    }

    private void initPanels() {
        familyOverlayHelper = FamilyListController.create(toolbar, rootView);
        familyOverlayHelper.setFamilyChangedListener(new FamilyListOverlay.FamilyChangedListener() {
            @Override
            public void onFamilySelected(FamilyInfo family) {
                StatTracker.trackEvent("SelectFamily", "Timeline");
                selectFamily(family);
            }
        });

        familyOverlayHelper.setOverlayStateListener(new FamilyListOverlay.OverlayStateListener() {
            // While the family list is shown the publish panel cannot open. Any open reply panel
            // is closed whenever the overlay shows or hides.
            @Override
            public void onStateChanged(boolean shown) {
                mediaPanelHelper.setShowEnabled(!shown);
                if (replyPanelHelper != null) {
                    replyPanelHelper.handleBack();
                }
            }
        });

        mediaPanelHelper = new PublishOverlayController(this);
        mediaPanelHelper.setPhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish actions do nothing until a family has been selected.
                if (!TextUtils.isEmpty(currentFamilyId)) {
                    StatTracker.trackEvent("RecordContent", "Post", null, StatTracker.newParams(1).put("type", "照片").build());
                    ActivityNavigator.openImagePicker(TimelineActivity.this, currentFamilyId);
                }
            }
        });
        mediaPanelHelper.setVideoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(currentFamilyId)) {
                    StatTracker.trackEvent("RecordContent", "Post", null, StatTracker.newParams(1).put("type", "视频").build());
                    ActivityNavigator.openPostVideo(TimelineActivity.this, currentFamilyId);
                }
            }
        });
        mediaPanelHelper.setMovieListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(currentFamilyId)) {
                    StatTracker.trackEvent("RecordContent", "Post", null, StatTracker.newParams(1).put("type", "照片电影").build());
                    ActivityNavigator.openMoviePreload(TimelineActivity.this, currentFamilyId);
                }
            }
        });

        replyPanelHelper = new ReplyPanelController((YXReplyPanelLayout) findViewById(R.id.timeline_reply));
        replyPanelHelper.setPanelListener(new ReplyPanelController.ReplyPanelListener() {
            @Override
            public void onShow() {
                // The publish button stays disabled while the reply panel is shown and is
                // re-enabled only when it closes.
                mediaPanelHelper.setButtonEnabled(false);
            }

            @Override
            public void onClose() {
                mediaPanelHelper.setButtonEnabled(true);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // toolbar is null until initViews runs.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        // Each case casts the event to the type its code implies. Routing a code to the wrong case
        // would throw ClassCastException.
        switch (event.getCode()) {
            case -2147287039:
                FamilyInfo familyInfo = ((FamilyInfoEvent) event).getFamilyInfo();
                if (familyInfo != null) {
                    String familyId = familyInfo.getId();
                    PreferenceDatabase cache = PreferenceDatabase.getCurrent();
                    if (cache != null) {
                        // Only stores the id and does not switch fragments. It takes effect on the
                        // next family list load.
                        cache.getTlStore().setLastFamilyId(familyId);
                    }
                }
                break;
            case YXFCommonEventCodes.System.NETWORK_CHANGE:
                updateStatusBarVisibility();
                break;
            case -2147155963:
            case -2146893823:
                onUnreadChanged((ErrorEvent) event);
                break;
            // Both codes mark the timeline ready.
            case -2147287036:
                refreshState.markTimelineReady();
                break;
            case -2147287035:
                refreshState.markTimelineReady();
                break;
        }
    }

    private void onUnreadChanged(ErrorEvent event) {
        // Events that carry a cause leave the indicator unchanged.
        if (event.hasCause() || toolbar == null) {
            return;
        }
        toolbar.setUnreadIndicator(hasUnreadMessages());
    }

    private void updateStatusBarVisibility() {
        if (statusBarView != null) {
            boolean connected = NetworkUtils.isNetworkConnected(this);
            // INVISIBLE keeps the bar's layout space when connected, so content does not shift.
            statusBarView.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState.tryLoad();
    }

    private void onFamilyListLoaded(List<FamilyInfo> families) {
        // A list arrived, so the pending create-family prompt is cancelled. It is posted again
        // below if the list is empty.
        handler.removeCallbacks(createFamilyRunnable);

        // Filters the list in place through the iterator, so the list must be mutable. The
        // filtered list is what the overlay and the tracker receive.
        for (Iterator<FamilyInfo> iterator = families.iterator(); iterator.hasNext();) {
            FamilyInfo family = iterator.next();
            if (family.getValid() == 0) {
                iterator.remove();
            }
        }
        familyOverlayHelper.setFamilies(families);
        // Updated before selectFamily, so fragments of families no longer listed are removed in
        // that same transaction.
        fragmentTracker.updateFamilyIds(families);

        // Selection order is the stored current id, then the default id, then the first family.
        // For example, stored "B" missing, default "C" present: C is chosen.
        if (families.size() > 0) {
            FamilyInfo target = null;
            PreferenceDatabase cache = PreferenceDatabase.getCurrent();
            if (cache != null) {
                target = findFamilyById(cache.getTlStore().getLastFamilyId(), families);
                if (target == null) {
                    target = findFamilyById(cache.getTlStore().getPrevFamilyId(), families);
                }
            }

            if (target == null) {
                target = families.get(0);
            }

            selectFamily(target);
        } else {
            // With no valid family, the create-family guide opens after 2000 ms unless a later
            // list cancels it.
            if (handler != null) {
                handler.postDelayed(createFamilyRunnable, 2000);
            }
        }

        if (progressView != null) {
            // Progress stays visible until at least one valid family exists.
            progressView.setVisibility(families.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private FamilyInfo findFamilyById(String familyId, List<FamilyInfo> families) {
        if (!TextUtils.isEmpty(familyId)) {
            for (FamilyInfo family : families) {
                if (TextUtils.equals(familyId, family.getId()))
                    return family;
            }
        }
        return null;
    }

    private void selectFamily(FamilyInfo family) {
        setTitle(family.getName());
        // Reselecting the current family only refreshes the title.
        if (!TextUtils.equals(family.getId(), currentFamilyId)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.tl_fragment_fade_in, R.anim.tl_fragment_fade_out);
            fragmentTracker.removeStaleFragments(fragmentManager, transaction);

            String newTag = TimelineFamilyFragment.familyTag(family.getId());
            Fragment fragment = fragmentManager.findFragmentByTag(newTag);
            String oldTag;
            Fragment temp;
            // The previous fragment is hidden, not removed, so its state survives switching back.
            if (!TextUtils.isEmpty(currentFamilyId)) {
                oldTag = TimelineFamilyFragment.familyTag(currentFamilyId);
                temp = fragmentManager.findFragmentByTag(oldTag);
                if (temp != null) {
                    transaction.hide(temp);
                }
            }

            // A fragment created here is tracked so it can be removed once its family leaves the
            // list.
            if (fragment == null) {
                fragment = TimelineFamilyFragment.newInstance(family.getId());
                transaction.add(R.id.timeline_fragment_container, fragment, newTag);
                fragmentTracker.addFamilyId(family.getId());
            }

            if (fragment instanceof TimelineFamilyFragment) {
                ((TimelineFamilyFragment) fragment).requestRefresh();
            }

            transaction.show(fragment).commit();

            // Updated only after the transaction is built, because the hide above needs the
            // previous id.
            currentFamilyId = family.getId();
            familyOverlayHelper.setCurrentFamilyId(family.getId());

            PreferenceDatabase cache = PreferenceDatabase.getCurrent();
            if (cache != null) {
                cache.getTlStore().setLastFamilyId(currentFamilyId);
            }

            FamilySession session = SessionManager.getInstance().getCurrentSession();
            if (session != null) {
                session.getSyncService().setActiveFamily(currentFamilyId);
            }

            // Image memory cache is cleared on every actual family switch.
            ImageLoaderHelper.clearMemory();
        }
    }

    /**
     * The family overlay, the publish panel and the reply panel get the back press first.
     */
    @Override
    public void onBackPressed() {
        // Handlers are asked in order: overlay, publish panel, reply panel. The first that
        // consumes the press stops the chain, and the activity closes only if none does.
        if (
                ((familyOverlayHelper != null) && familyOverlayHelper.collapseIfShown()) == false &&
                        ((mediaPanelHelper != null) && mediaPanelHelper.closeIfOpened()) == false &&
                        ((replyPanelHelper != null) && replyPanelHelper.handleBack()) == false
                ) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPositionChanged(float dy, float uy, int state) {

    }

    @Override
    public void onScrollStateChange(int newState) {
        if (replyPanelHelper != null) {
            replyPanelHelper.onIconSelected(newState);
        }
    }

    @Override
    public void onReplyRequested(FeedEntry feed) {
        replyPanelHelper.setReplyTarget(feed);
        replyPanelHelper.showPanel();
    }

    @Override
    public void onReplySent() {
        replyPanelHelper.clearDraft();
        replyPanelHelper.dismiss();
    }

    @Override
    public void dismissReplyPanel() {
        replyPanelHelper.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the create-family guide finishes this activity.
        if (Guide2CreateFamilyActivity.isRequestCode(requestCode)) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (PostBaseActivity.isPostRequest(requestCode)) {
            if (resultCode == 2) {
                showUploadSettingDialog();
            }
        }
    }

    private void showUploadSettingDialog() {
        final PreferenceDatabase cache = PreferenceDatabase.getCurrent();
        // The prompt appears at most once. It is marked shown before the dialog is queued, so
        // dismissing it does not bring it back.
        if (cache == null || !cache.getCommStore().isUploadSettingEnabled()) {
            return;
        }

        cache.getCommStore().disableUploadSetting();
        AlertDialog.Builder builder = DialogMaker.createBuilder(this)
                .setTitle(R.string.config_upload_title)
                .setMessage(R.string.config_image_upload_setting_msg)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportUploadChoice(false);
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportUploadChoice(true);
                        // Only "yes" turns off Wi-Fi-only upload. Both buttons report the choice.
                        cache.getCommStore().setOnlyWifiUpload(false);
                    }
                });
        DialogQueue.getInstance().enqueueDialog(builder);
    }

    private void reportUploadChoice(boolean mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("option", mobile ? "选择是" : "选择否");
        StatTracker.trackEvent("4GWindow", "Window", params);
    }

    @Override
    public void setOffset(int offset) {

    }

    @Override
    public void setOverlayEnabled(boolean enabled) {
        if (mediaPanelHelper != null) {
            mediaPanelHelper.setTabEnabled(enabled);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (mediaPanelHelper != null) {
            mediaPanelHelper.setOverlayAlpha(alpha);
        }
    }

    /**
     * pendingIds holds families whose fragments this activity added. currentIds holds the ids of
     * the latest family list. A pending id missing from currentIds has its fragment removed and is
     * forgotten. Example: added A and B, list now holds only A, so B's fragment is removed on the
     * next switch.
     */
    private static class FamilyFragmentTracker {
        private Set<String> currentIds = new ArraySet<>();
        private Set<String> pendingIds = new ArraySet<>();

        public void addFamilyId(String familyId) {
            pendingIds.add(familyId);
        }

        public void removeStaleFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
            Iterator<String> it = pendingIds.iterator();
            while (it.hasNext()) {
                String familyId = it.next();
                if (!currentIds.contains(familyId)) {
                    String tag = TimelineFamilyFragment.familyTag(familyId);
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                    // Removal goes through the iterator to avoid ConcurrentModificationException.
                    it.remove();
                }
            }
        }

        public void updateFamilyIds(List<FamilyInfo> families) {
            // A null list clears all ids, so every tracked fragment becomes stale.
            currentIds.clear();
            if (families != null) {
                for (FamilyInfo family : families) {
                    currentIds.add(family.getId());
                }
            }
        }
    }

    /**
     * initialized starts true so the first onResume loads without waiting for an event. After a
     * successful load all flags reset. A later onResume then reloads only if a family or timeline
     * event arrived in between.
     */
    private class PendingLoader {
        private boolean initialized = true;
        private boolean familyReady;
        private boolean timelineReady;

        private void loadIfReady() {
            // When this is not the current activity the flags stay set, so the next onResume
            // retries the load.
            if (!isCurrentActivity())
                return;

            FamilySession session = SessionManager.getInstance().getCurrentSession();
            FamilyService familyService = session != null ? session.getFamilyService() : null;
            if (familyService != null) {
                onFamilyListLoaded(familyService.getFamilies());
                // Flags reset only after a load. A missing session or service keeps them for a
                // retry.
                resetFlags();
            }
        }

        private void resetFlags() {
            this.timelineReady = false;
            this.familyReady = false;
            this.initialized = false;
        }

        public void markTimelineReady() {
            timelineReady = true;
            loadIfReady();
        }

        public void markFamilyReady() {
            familyReady = true;
            loadIfReady();
        }

        public void tryLoad() {
            if (initialized || familyReady || timelineReady) {
                loadIfReady();
            }
        }

    }
}
