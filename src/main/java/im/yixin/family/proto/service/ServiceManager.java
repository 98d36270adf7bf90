/*
 * Holds the application-wide set of proto services and the channel manager they share, and routes
 * changes in authentication state to them. Every service except the prepare service is built on
 * first request and reused afterwards; feed managers are kept one per family id. onAuthed and
 * onUnAuthed are the two transitions. The first passes the session to the channel manager, runs
 * the calls queued while unauthenticated, and starts sync and push-token work. The second logs the
 * channel out, drops every queued call and stops those services. Calls that cannot run yet wait in
 * two lists, each guarded by its own monitor.
 */
package im.yixin.family.proto.service;

import android.content.Context;

import im.yixin.util.log.Logger;
import im.yixin.family.proto.auth.Session;
import im.yixin.family.proto.service.request.ChannelManager;
import im.yixin.family.upload.NosUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServiceManager {

    private final Context context;

    private final ChannelManager channelManager;

    private UserPrepareService prepareService;

    private AccountService accountService;

    private UserServiceClient userService;

    private FamilyService familyService;

    private SyncService syncService;

    private PushTokenService pushTokenService;


    private FeedProtoService feedService;

    private NosTokenService nosTokenService;

    private BannerService bannerService;

    private PicMovieService picMovieService;


    /**
     * Keyed by family id; entries are added on first lookup and never removed, so each family
     * keeps one FamilyFeedManager for as long as this manager lives.
     */
    private final Map<String, FamilyFeedManager> feedManagers = new HashMap<>();

    /**
     * Calls waiting for preparation; they are discarded without running when authentication is
     * lost.
     */
    private final List<ProtoService.ProtoCall> pendingPrepare = new ArrayList<ProtoService.ProtoCall>();

    /**
     * Calls waiting for authentication; onAuthed runs them in the order they arrived, and
     * onUnAuthed discards them.
     */
    private final List<ProtoService.ProtoCall> pendingAuth = new ArrayList<ProtoService.ProtoCall>();

    public ServiceManager(Context context, ChannelManager source) {
        // The application context is kept instead of the one passed in, so the manager does not
        // hold a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.channelManager = source;

        // The prepare service is created eagerly because isReady and release use it without a null
        // check.
        this.prepareService = new UserPrepareService(this){};
    }

    final Context getContext() {
        return this.context;
    }

    final ChannelManager getChannelManager() {
        return this.channelManager;
    }

    public final UserPrepareService getPrepareService() {
        return this.prepareService;
    }

    /**
     * As with each getter below, the first call builds the service with this manager and later
     * calls return that same instance.
     */
    public final AccountService getAccountService() {
        if (this.accountService == null) {
            this.accountService = new AccountService(this);
        }
        return this.accountService;
    }

    public final UserServiceClient getUserService() {
        if (this.userService == null) {
            this.userService = new UserServiceClient(this);
        }
        return this.userService;
    }

    public final FamilyService getFamilyService() {
        if (this.familyService == null) {
            this.familyService = new FamilyService(this);
        }
        return this.familyService;
    }

    public final FamilyFeedManager getFeedManager(String familyId) {
        // HashMap accepts a null key, so a null familyId gets its own manager like any other id.
        FamilyFeedManager feedManager = this.feedManagers.get(familyId);
        if (feedManager == null) {
            feedManager = new FamilyFeedManager(this, familyId);
            this.feedManagers.put(familyId, feedManager);
        }
        return feedManager;
    }

    public final NosTokenService getNosTokenService() {
        if (this.nosTokenService == null) {
            this.nosTokenService = new NosTokenService(this);
        }
        return this.nosTokenService;
    }

    public final SyncService getSyncService() {
        if (this.syncService == null) {
            this.syncService = new SyncService(this);
        }
        return this.syncService;
    }

    public final FeedProtoService getFeedService() {
        if (this.feedService == null) {
            this.feedService = new FeedProtoService(this);
        }
        return this.feedService;
    }

    public final PushTokenService getPushTokenService() {
        if (this.pushTokenService == null) {
            this.pushTokenService = new PushTokenService(this);
        }
        return this.pushTokenService;
    }

    public final BannerService getBannerService() {
        if (this.bannerService == null) {
            this.bannerService = new BannerService(this);
        }
        return this.bannerService;
    }

    public final PicMovieService getPicMovieService() {
        if (this.picMovieService == null) {
            this.picMovieService = new PicMovieService(this);
        }
        return this.picMovieService;
    }

    /**
     * Sync and push-token work start here with true. Because SyncService.start does nothing while
     * already started, the later start(false) in onAuthed has no effect on sync unless stop ran in
     * between.
     */
    public final void initLast() {
        Logger.info("ServiceManager", "init last");

        getSyncService().start(true);
        getPushTokenService().start(true);
        NosUploader.getInstance().requestTokens();
    }

    final boolean isReady() {
        return prepareService.isPrepared();
    }

    final void release() {
        prepareService.reset();
    }

    final void noop() {

    }

    final void onAuthed(Session session, boolean auto) {
        Logger.info("ServiceManager", "onAuthed: " + " uid " + (session != null ? session.getUid() : null) + " auto " + auto);
        // The session reaches the channel manager before the queued calls run, so those calls go
        // out after the account update.
        channelManager.updateAccount(session);
        handlePendingAuth();

        // A manual login starts sync here, and an automatic one does not; in both cases push-token
        // work is started.
        if (!auto) getSyncService().start(false);
        getPushTokenService().start(false);
        NosUploader.getInstance().requestTokens();
    }

    final void onUnAuthed(boolean logout) {
        Logger.info("ServiceManager", "onUnAuthed: " + " logout " + logout);
        channelManager.logout();
        // Both queues are emptied without running their calls, so anything requested while
        // unauthenticated is lost.
        drainPendingPrepare();
        drainPendingAuth();

        getSyncService().stop();
        getPushTokenService().stop();
    }

    void onAuthInvalid() {
        Logger.info("ServiceManager", "onAuthInvalid");

        // A device login is attempted only with a stored active account; when there is none, the
        // method only logs.
        Session session = getChannelManager().getFamilySession().getActiveAccount();
        if (session != null) {
            // try to auto login
            Logger.info("ServiceManager", "try auth auto");
            AccountService accountService = getAccountService();
            if (accountService != null) accountService.deviceLogin(session);
        }
    }

    void enqueuePendingPrepare(ProtoService.ProtoCall call) {
        Logger.info("ServiceManager", "pendingPrepare call " + call.describe());
        // Each list locks on itself, so enqueueing from one thread cannot interleave with draining
        // or taking on another.
        synchronized (pendingPrepare) {
            pendingPrepare.add(call);
        }
    }

    private void drainPendingPrepare() {
        Logger.info("ServiceManager", "drainPendingPrepare");
        synchronized (pendingPrepare) {
            pendingPrepare.clear();
        }
    }

    void enqueuePendingAuth(ProtoService.ProtoCall call) {
        Logger.info("ServiceManager", "pendingAuth call " + call.describe());
        synchronized (pendingAuth) {
            pendingAuth.add(call);
        }
    }

    private void drainPendingAuth() {
        Logger.info("ServiceManager", "drainPendingAuth");
        synchronized (pendingAuth) {
            pendingAuth.clear();
        }
    }

    /**
     * The copy and the clear happen under one lock, so a call enqueued concurrently ends up either
     * in this batch or in the next one, never in both.
     */
    private List<ProtoService.ProtoCall> takePendingAuth() {
        synchronized (pendingAuth) {
            List<ProtoService.ProtoCall> list = new ArrayList<>(pendingAuth);
            pendingAuth.clear();
            return list;
        }
    }

    /**
     * runNow runs outside the lock, so a call that enqueues again while running adds to the new
     * list instead of changing the one being iterated.
     */
    private void handlePendingAuth() {
        List<ProtoService.ProtoCall> pending = takePendingAuth();
        for (ProtoService.ProtoCall call : pending) {
            Logger.info("ServiceManager", "handlePendingAuth call " + call.describe());
            call.runNow();
        }
    }

}
