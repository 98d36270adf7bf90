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

/**
 * Each service is created lazily on first access, and that one instance is kept for the life of
 * this manager. The two pending-call lists are each guarded by their own list lock.
 */
public final class ServiceManager {

    private final Context context;

    private final ChannelManager accountSource;

    private UserPrepareService globalService;

    private AccountService authService;

    private UserServiceClient chatService;

    private FamilyService fileService;

    private SyncService syncService;

    private PushTokenService contactService;


    private FeedProtoService profileService;

    private NosTokenService networkService;

    private BannerService groupService;

    private PicMovieService picMovieService;


    private final Map<String, FamilyFeedManager> feedManagers = new HashMap<>();

    private final List<ProtoService.ProtoCall> pendingPrepare = new ArrayList<ProtoService.ProtoCall>();

    private final List<ProtoService.ProtoCall> pendingAuth = new ArrayList<ProtoService.ProtoCall>();

    public ServiceManager(Context context, ChannelManager source) {
        // Only the application context is kept, so a passed Activity context is never retained
        // here.
        this.context = context.getApplicationContext();
        this.accountSource = source;

        // The global service is created eagerly because isReady and release use it without a null
        // check.
        this.globalService = new UserPrepareService(this){};
    }

    final Context getContext() {
        return this.context;
    }

    final ChannelManager getAccountSource() {
        return this.accountSource;
    }

    public final UserPrepareService getGlobalService() {
        return this.globalService;
    }

    public final AccountService getAuthService() {
        if (this.authService == null) {
            this.authService = new AccountService(this);
        }
        return this.authService;
    }

    public final UserServiceClient getChatService() {
        if (this.chatService == null) {
            this.chatService = new UserServiceClient(this);
        }
        return this.chatService;
    }

    public final FamilyService getFileService() {
        if (this.fileService == null) {
            this.fileService = new FamilyService(this);
        }
        return this.fileService;
    }

    /**
     * There is one feed manager per family id, cached and never removed. A null id is a valid
     * HashMap key and gets its own manager.
     */
    public final FamilyFeedManager getFeedManager(String familyId) {
        FamilyFeedManager feedManager = this.feedManagers.get(familyId);
        if (feedManager == null) {
            feedManager = new FamilyFeedManager(this, familyId);
            this.feedManagers.put(familyId, feedManager);
        }
        return feedManager;
    }

    public final NosTokenService getNetworkService() {
        if (this.networkService == null) {
            this.networkService = new NosTokenService(this);
        }
        return this.networkService;
    }

    public final SyncService getSyncService() {
        if (this.syncService == null) {
            this.syncService = new SyncService(this);
        }
        return this.syncService;
    }

    public final FeedProtoService getProfileService() {
        if (this.profileService == null) {
            this.profileService = new FeedProtoService(this);
        }
        return this.profileService;
    }

    public final PushTokenService getContactService() {
        if (this.contactService == null) {
            this.contactService = new PushTokenService(this);
        }
        return this.contactService;
    }

    public final BannerService getGroupService() {
        if (this.groupService == null) {
            this.groupService = new BannerService(this);
        }
        return this.groupService;
    }

    public final PicMovieService getPicMovieService() {
        if (this.picMovieService == null) {
            this.picMovieService = new PicMovieService(this);
        }
        return this.picMovieService;
    }

    public final void initLast() {
        Logger.info("ServiceManager", "init last");

        getSyncService().start(true);
        getContactService().start(true);
        NosUploader.getInstance().requestTokens();
    }

    final boolean isReady() {
        return globalService.isPrepared();
    }

    final void release() {
        globalService.reset();
    }

    final void noop() {

    }

    /**
     * The session listener is registered before queued calls are replayed, so they run against the
     * new session. Sync start is a no-op while already started.
     */
    final void onAuthed(Session session, boolean auto) {
        Logger.info("ServiceManager", "onAuthed: " + " uid " + (session != null ? session.getUid() : null) + " auto " + auto);
        accountSource.registerListener(session);
        handlePendingAuth();

        if (!auto) getSyncService().start(false);
        getContactService().start(false);
        NosUploader.getInstance().requestTokens();
    }

    /**
     * Queued calls are discarded without being run or failed, so their callers get no completion
     * from the queue.
     */
    final void onUnAuthed(boolean logout) {
        Logger.info("ServiceManager", "onUnAuthed: " + " logout " + logout);
        accountSource.disconnect();
        drainPendingPrepare();
        drainPendingAuth();

        getSyncService().stop();
        getContactService().stop();
    }

    void onAuthInvalid() {
        Logger.info("ServiceManager", "onAuthInvalid");

        // An automatic login is tried only when the account still holds a session. Otherwise
        // nothing happens here.
        Session session = getAccountSource().getAccount().getActiveAccount();
        if (session != null) {
            // try to auto login
            Logger.info("ServiceManager", "try auth auto");
            AccountService authService = getAuthService();
            if (authService != null) authService.deviceLogin(session);
        }
    }

    void enqueuePendingPrepare(ProtoService.ProtoCall call) {
        Logger.info("ServiceManager", "pendingPrepare call " + call.describe());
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
     * The list is copied and cleared under the lock so the calls run outside it. A call enqueued
     * during replay stays queued until the next onAuthed.
     */
    private List<ProtoService.ProtoCall> takePendingAuth() {
        synchronized (pendingAuth) {
            List<ProtoService.ProtoCall> list = new ArrayList<>(pendingAuth);
            pendingAuth.clear();
            return list;
        }
    }

    private void handlePendingAuth() {
        List<ProtoService.ProtoCall> pending = takePendingAuth();
        for (ProtoService.ProtoCall call : pending) {
            Logger.info("ServiceManager", "handlePendingAuth call " + call.describe());
            call.runNow();
        }
    }

}
