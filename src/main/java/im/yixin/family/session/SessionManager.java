/*
 * Keeps, for the whole process, the application context, the listener and the current
 * FamilySession. getSession builds the session lazily: it restores it from the last authenticated
 * user token in SettingsDatabase, or else makes an empty one. saveAccount and loadAccountInfo turn
 * a Session into a SessionHolder token and back. init must run before a session is created,
 * because FamilySession gets its context from getAppContext. SessionAccessor lets outside code
 * load, create or swap the session directly.
 */
package im.yixin.family.session;

import android.content.Context;

import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.cache.db.SettingsDatabase;
import im.yixin.family.proto.auth.Session;
import im.yixin.family.proto.auth.SessionHolder;

/**
 * 用户session管理器，session与某个特定的账户关联在一起。
 */
public class SessionManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly built.
     */
    static volatile SessionManager instance;

    private Context appContext;
    private SessionListener listener;
    private FamilySession session;

    /**
     * 获取sessionmanager实例
     *
     * @return
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    private SessionManager() {
    }

    public final void init(Context context, SessionListener listener) {
        // Keeps the application context rather than the component passed in, so the singleton does
        // not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    final Context getAppContext() {
        return appContext;
    }

    /**
     * Reads the saved token, not the in-memory session, so this can be true before getSession has
     * ever run.
     */
    public final boolean isLoggedIn() {
        return loadAccountInfo() != null;
    }

    /**
     * A restored session has already had setAccount called, which opens its store and loads its
     * caches; only that case also gets initServices.
     */
    public final FamilySession getSession() {
        if (session != null) {
            return session;
        }

        session = createSession();
        if (session != null) {
            session.initServices();
        } else {
            session = newSession();
        }

        return session;
    }

    public final void notifyListener(String account) {
        if (listener != null) {
            listener.onAccountChanged(account);
        }
    }

    /**
     * Installs an empty session, clears the saved token, then tells the listener that a new
     * session has started.
     */
    public final void resetSession() {
        session = newSession();
        saveAccount(null);

        if (listener != null) {
            listener.onSessionStart(appContext);
        }
    }

    public final void notifyUpdate(String account, String token) {
        if (listener != null) {
            listener.onUpdate(appContext, account, token);
        }
    }

    /**
     * 获取当前的session，尚未创建时返回null
     *
     * @return
     */
    public final FamilySession getCurrentSession() {
        return session;
    }

    /**
     * Returns null when no account is saved, which makes getSession fall back to an empty session.
     */
    private FamilySession createSession() {
        SessionHolder account = loadAccountInfo();
        if (account == null) {
            return null;
        }

        FamilySession session = newSession();
        session.setAccount(account.getSession());
        return session;
    }

    private FamilySession newSession() {
        return new FamilySession(this);
    }

    SessionHolder loadAccountInfo() {
        // With no settings database, this reports no saved account.
        SettingsDatabase cache = SettingsHolder.getInstance();
        return cache == null ? null : SessionHolder.fromToken(cache.getLastAuthedUser());
    }

    void saveAccount(Session account) {
        SettingsDatabase cache = SettingsHolder.getInstance();
        if (cache != null) {
            // A null account writes a null token, which clears the saved user.
            cache.setLastAuthedUser(account != null ? new SessionHolder(account).getToken() : null);
        }
    }

    public final SessionAccessor newAccessor() {
        return new SessionAccessor();
    }

    public final class SessionAccessor {

        public final FamilySession loadSession() {
            return SessionManager.this.createSession();
        }

        public final FamilySession newSession() {
            return SessionManager.this.newSession();
        }

        public final void setSession(FamilySession session) {
            // Replaces the session without calling initServices or the listener.
            SessionManager.this.session = session;
        }

    }

}
