/*
 * Holds everything tied to one logged-in account: an account-scoped store, the sync, user, family
 * and notification helpers built over it, a feed job manager, and a lazily built service layer for
 * talking to the server. Setting an account opens the store under the account id, loads the
 * helpers' caches and creates the feed job manager. Logging out closes the store, clears the
 * caches, stops feed jobs and has SessionManager replace this session with a fresh one. Login,
 * device login and logout requests go out through AccountService. SessionRefresher lets code
 * outside the package trigger the package-private auto login.
 */
package im.yixin.family.session;

import android.text.TextUtils;

import im.yixin.family.cache.AccountCache;
import im.yixin.family.feed2.FeedJobManager;
import im.yixin.family.proto.auth.LoginCredentials;
import im.yixin.family.proto.auth.Session;
import im.yixin.family.proto.channel.ChannelFactory;
import im.yixin.family.proto.channel.ServerEndpoint;
import im.yixin.family.proto.service.AccountService;
import im.yixin.family.proto.service.BannerService;
import im.yixin.family.proto.service.FamilyFeedManager;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.FeedProtoService;
import im.yixin.family.proto.service.NosTokenService;
import im.yixin.family.proto.service.PicMovieService;
import im.yixin.family.proto.service.ServiceManager;
import im.yixin.family.proto.service.SyncService;
import im.yixin.family.proto.service.UserPrepareService;
import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.proto.service.request.ChannelManager;
import im.yixin.family.proto.service.request.FamilyCache;
import im.yixin.family.proto.service.request.NotifyHandler;
import im.yixin.family.proto.service.request.SyncState;
import im.yixin.family.proto.service.request.UserManager;
import im.yixin.family.ui.base.ActivityTracker;
import im.yixin.family.ui.base.ForegroundState;

/**
 * 小亲亲的session对象，代表着登陆之后的所有数据的拥有者，
 * 和其他一些  状态以及管理者。
 */
public class FamilySession {

    /**
     * The account cache that all four helpers below are built over; it stays closed until
     * prepareStore opens it for a non-empty account id.
     */
    private final AccountCache store;
    private final SyncState syncState;
    private final UserManager userManager;
    private final FamilyCache familyCache;
    private final NotifyHandler notifyHandler;
    private final SessionManager sessionManager;

    /**
     * Null until an account with a non-empty id is set, and null again after logout, so
     * getFeedJobManager can return null.
     */
    private FeedJobManager feedJobManager;

    /**
     * Built on the first service getter call and reused for the rest of this session's life.
     */
    private ServiceManager serviceManager;
    private Session currentAccount;

    /**
     * Construction order matters: the store comes first because every helper takes it, and
     * SyncState comes before UserManager and FamilyCache because both take it too.
     */
    FamilySession(SessionManager sessionManager) {
        this.sessionManager = sessionManager;

        store = new AccountCache();
        syncState = new SyncState(store);
        userManager = new UserManager(store, syncState);
        familyCache = new FamilyCache(store, syncState);
        notifyHandler = new NotifyHandler(store);
    }

    public final AccountCache getStore() {
        return store;
    }

    public final SyncState getSyncState() {
        return syncState;
    }

    public final UserManager getUserManager() {
        return userManager;
    }

    public final FamilyCache getFamilyCache() {
        return familyCache;
    }

    public final NotifyHandler getNotifyHandler() {
        return notifyHandler;
    }

    public final FeedJobManager getFeedJobManager() {
        return feedJobManager;
    }


    /**
     * The server endpoint is picked once, on the first call, and the resulting channel stays with
     * this session.
     */
    private ServiceManager getServiceManager() {
        if (serviceManager == null) {
            ChannelManager channelManager = new ChannelManager(sessionManager.getAppContext(), this,
                    ChannelFactory.createChannel(ServerEndpoint.select()));
            serviceManager = new ServiceManager(sessionManager.getAppContext(), channelManager);
        }

        return serviceManager;
    }

    public final UserPrepareService getPrepareService() {
        return getServiceManager().getPrepareService();
    }

    public final AccountService getAccountService() {
        return getServiceManager().getAccountService();
    }

    public final UserServiceClient getUserService() {
        return getServiceManager().getUserService();
    }

    public final FamilyService getFamilyService() {
        return getServiceManager().getFamilyService();
    }

    public final FamilyFeedManager getFeedManager(String familyId) {
        return getServiceManager().getFeedManager(familyId);
    }

    public final NosTokenService getNosTokenService() {
        return getServiceManager().getNosTokenService();
    }

    public final FeedProtoService getFeedService() {
        return getServiceManager().getFeedService();
    }

    public final SyncService getSyncService() {
        return getServiceManager().getSyncService();
    }

    public final BannerService getBannerService() {
        return getServiceManager().getBannerService();
    }

    public final PicMovieService  getPicMovieService() {
        return getServiceManager().getPicMovieService();
    }

    /**
     * SessionManager.getSession calls this only for a session restored from a saved account, not
     * for a fresh empty one.
     */
    public final void initServices() {
        getServiceManager().initLast();
    }


    public final ForegroundState getForegroundState() {
        return ActivityTracker.getInstance().getForegroundState();
    }

    /**
     * 给服务器发送登陆请求
     *
     * @param credentials
     */
    public final void requestLogin(LoginCredentials credentials) {
        // This only sends the credentials; currentAccount is not changed here.
        AccountService accountService = getAccountService();
        if (accountService != null) {
            accountService.auth(credentials);
        }
    }

    /**
     * 给服务器发送真实的登陆请求
     */
    final void autoLogin() {
        // Does nothing when no account is set, for example on a fresh session created after
        // logout.
        AccountService accountService = getAccountService();
        if (accountService != null && currentAccount != null) {
            accountService.deviceLogin(currentAccount);
        }
    }

    /**
     * 注销
     */
    public final void requestLogout() {
        AccountService accountService = getAccountService();
        if (accountService != null) {
            accountService.logout();
        }
    }

    /**
     * Returns the uid even when the session is no longer open, unlike hasAccount and
     * getLoggedAccount, which check isOpen.
     */
    public final String getAccountId() {
        return currentAccount != null ? currentAccount.getUid() : null;
    }

    public final boolean hasAccount() {
        return currentAccount != null && currentAccount.isOpen();
    }

    /**
     * A closed session yields null here, while getAccountId still returns its uid.
     */
    public final Session getLoggedAccount() {
        return currentAccount != null && currentAccount.isOpen() ? currentAccount : null;
    }

    public final Session getActiveAccount() {
        return currentAccount != null && currentAccount.isOpen() ? currentAccount : null;
    }

    /**
     * Sets the account without persisting it; SessionManager.createSession uses this when
     * restoring the saved account. updateAccount below persists first.
     */
    final void setAccount(Session account) {
        currentAccount = account;
        onAccountChanged();
    }

    public final void updateAccount(Session account) {
        sessionManager.saveAccount(account);
        currentAccount = account;
        onAccountChanged();
    }

    /**
     * resetSession installs a new FamilySession in SessionManager, so this instance is no longer
     * the current one; it then clears its own store, caches and feed jobs.
     */
    public final void logout() {
        sessionManager.resetSession();
        currentAccount = null;
        onAccountCleared();
    }

    public final void updateToken(String token) {
        sessionManager.notifyUpdate(getAccountId(), token);
    }



    /**
     * The listener hears only non-empty ids. Caches load only when this call opened the store; if
     * the store was already open, prepareStore returns false and the caches are not reloaded.
     */
    private void onAccountChanged() {
        String curAccount = getAccountId();
        if (!TextUtils.isEmpty(curAccount)) {
            sessionManager.notifyListener(curAccount);
        }

        if (prepareStore()) {
            startServices();
        }


        createFeedJobManager();

    }

    /**
     * Caches are cleared only if the store was open, so a second logout on this instance does not
     * stop the helpers again.
     */
    private void onAccountCleared() {
        if (clearStore()) {
            stopServices();

        }

        releaseFeedJobManager();
    }

    /**
     * Returns true only when this call opened the store. Example: the first setAccount with uid
     * "u1" finds the store closed, opens it and returns true. An empty id leaves the store closed
     * and returns false.
     */
    private boolean prepareStore() {
        if (store.isOpen()) {
            return false;
        }

        String accountId = getAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            store.open(sessionManager.getAppContext(), accountId);
        }

        return store.isOpen();
    }

    /**
     * Returns true only when this call closed a store that was open.
     */
    private boolean clearStore() {
        if (!store.isOpen()) {
            return false;
        }

        store.close();

        return true;
    }

    /**
     * Runs only right after the store opens, so each helper reads from the newly opened account
     * store.
     */
    private void startServices() {
        syncState.load();
        userManager.loadCache();
        familyCache.reload();
        notifyHandler.onStart();
    }

    private void stopServices() {
        syncState.reset();
        userManager.clearCache();
        familyCache.clear();
        notifyHandler.onStop();
    }

    /**
     * An existing manager is kept, and no manager is made without an account id.
     */
    private void createFeedJobManager() {
        if (feedJobManager != null || TextUtils.isEmpty(getAccountId())) {
            return;
        }

        feedJobManager = new FeedJobManager(getAccountId());
    }

    /**
     * The job queue is stopped before the reference is dropped, so no jobs are left running behind
     * an unreachable manager.
     */
    private void releaseFeedJobManager() {
        if (feedJobManager == null) {
            return;
        }

        feedJobManager.stopJobQueue();

        feedJobManager = null;
    }

    public final SessionRefresher newRefresher() {
        return new SessionRefresher();
    }

    /**
     * Lets code outside this package trigger the package-private autoLogin.
     */
    public final class SessionRefresher {

        /**
         * Forwards to autoLogin, which sends a device login only when an account is set.
         */
        public final void refresh() {
            FamilySession.this.autoLogin();
        }

    }

}
