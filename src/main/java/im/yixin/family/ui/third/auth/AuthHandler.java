/*
 * Base for a platform's login flow. start records whether this is a bind, drops the old result and
 * calls the subclass's startAuth; the subclass later reports through handleResult or
 * handleFailure. A plain auth notifies the listener at once. A bind auth first registers for
 * events, asks the account service to bind with the refresh token, and notifies only when onEvent
 * receives the outcome. Every notification ends in reset, which drops the listener and the event
 * registration, so a listener has to be set again before the next callback.
 */
package im.yixin.family.ui.third.auth;

import android.content.Context;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.event.bind.ThirdPartyBindEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.third.share.PlatformHandler;
import im.yixin.family.ui.third.share.ThirdPlatform;

public abstract class AuthHandler<API> extends PlatformHandler<API> implements YXFEventManager.Listener {

    /**
     * openId and accessToken are only set from outside through their setters; openId feeds getId
     * until a result is stored.
     */
    private String openId;
    private String accessToken;
    private AuthListener listener;

    private AuthResult result;

    /**
     * The handle returned by register; it is non-null only while a bind waits for its event, and
     * unregisterEvents passes it back and clears it.
     */
    private Object eventProxy;

    /**
     * 是否为绑定第三方账号时的授权
     */
    private boolean bind;

    public AuthHandler(ThirdPlatform<API> platform) {
        super(platform);
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * The result is stored before either branch so that bindThirdParty can read its refresh token.
     * Registering before the bind call means an event posted during that call is not missed.
     */
    protected void handleResult(AuthResult result) {
        this.result = result;
        if (bind) {
            eventProxy = YXFEventManager.getInstance().register(this);
            SessionManager.getInstance().getCurrentSession().getAccountService().bindThirdParty(this.result.getRefreshToken(), getThirdParty());
        } else {
            notifyResult();
        }
    }


    private void notifyResult() {
        if (listener != null) {
            listener.onAuthSuccess(result, bind);
        }
        // reset runs after the callback so the listener still sees the stored result; reset does
        // not clear result, so getResult keeps returning it.
        reset();
    }

    /**
     * Called by subclasses and by onEvent when a bind is refused. The listener is told once, then
     * reset drops it, so a second failure reaches no listener.
     */
    protected void handleFailure() {
        if (listener != null) {
            listener.onAuthFailed();
        }
        reset();
    }

    public AuthResult getResult() {
        return result;
    }

    /**
     * Returns openId until a result is stored; after that it returns the refresh token.
     */
    public String getId() {
        return result == null ? openId : result.getRefreshToken();
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        this.listener = null;
        unregisterEvents();
    }

    private void unregisterEvents() {
        if (eventProxy != null) {
            YXFEventManager.getInstance().unregister(eventProxy);
            eventProxy = null;
        }
    }

    /**
     * bind must be stored before startAuth, because handleResult reads it when the platform
     * answers. The result of an earlier start is dropped, so getId gives this start's id.
     */
    public void start(Context context, boolean bind) {
        this.bind = bind;
        this.result = null;
        unregisterEvents();
        startAuth(context);
    }

    @Override
    public void onEvent(YXFEvent event) {
        switch (event.getCode()){
            // This is the only code handled. The cast assumes every event with this code is a
            // ThirdPartyBindEvent, and any other event is ignored while the registration stays.
            case -2147483642:
                if (((ThirdPartyBindEvent) event).isBound()) {
                    notifyResult();
                } else {
                    handleFailure();
                }
                // notifyResult and handleFailure both call reset, which already unregisters, so
                // here eventProxy is null and this call does nothing.
                unregisterEvents();
                break;
            default:break;
        }
    }

    public abstract void startAuth(Context context);

    public abstract User.UserLoginRequest.LoginBy getLoginBy();

    public abstract Common.ThirdParty getThirdParty();
}
