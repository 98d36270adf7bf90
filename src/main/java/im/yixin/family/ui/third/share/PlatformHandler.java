/*
 * Shared base for auth and share handlers. It holds the platform and the API object read from it
 * once at construction, plus a session id. newSessionId stores a fresh random UUID, matchesSession
 * compares a callback's id against it, and reset clears it; after a reset only a null id matches.
 */
package im.yixin.family.ui.third.share;

import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

public class PlatformHandler<API> {

    private String sessionId;
    protected ThirdPlatform<API> platform;
    protected API api;

    public PlatformHandler(ThirdPlatform<API> platform) {
        this.platform = platform;
        // A null platform leaves api null instead of throwing.
        if (this.platform != null) {
            api = platform.getApi();
        }
    }

    public ThirdPlatform<API> getPlatform() {
        return platform;
    }

    public API getApi() {
        return api;
    }


    public boolean isReady() {
        return true;
    }

    protected String newSessionId() {
        sessionId = UUID.randomUUID().toString();
        return getSessionId();
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean matchesSession(String sessionId) {
        return TextUtils.equals(this.sessionId, sessionId);
    }

    /**
     * 处理第三方回调
     */
    public boolean handleIntent(Intent intent) { return false; }


    public void reset() {
        sessionId = null;
    }
}
