/*
 * Yixin platform: creates the SDK API with the app id and registers it, and supplies the Yixin
 * auth and share handlers and the YIXIN channel. It reports itself enabled when the app is
 * installed or when its auth handler allows retry.
 */
package im.yixin.family.ui.third.yixin;

import android.content.Context;

import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.family.ui.third.share2.ShareHandler;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

public class YixinPlatform extends ThirdPlatform {

    public YixinPlatform(Context context) {
        super(context);
    }

    @Override
    protected Object createApi(Context context) {
        IYXAPI api = createYxApi(context);
        return api;
    }

    @Override
    public String getAppId() {
        return "YOUR_YIXIN_APP_ID";
    }

    @Override
    public String getAppSecret() {
        return "YOUR_YIXIN_APP_SECRET";
    }

    protected IYXAPI createYxApi(Context context) {
        // The API is registered with the SDK right after it is created, using the same app id the
        // auth dialog sends.
        IYXAPI api = YXAPIFactory.createYXAPI(context, getAppId());
        api.registerApp();

        return api;
    }

    @Override
    protected AuthHandler createAuthHandler() {
        return new YixinAuth(this);
    }

    @Override
    protected ShareHandler createShareHandler() {
        return new YixinShare(this);
    }

    @Override
    public boolean isEnabled() {
        // Checks installation first; the auth handler is consulted only when the app is missing.
        return ((IYXAPI) getApi()).isYXAppInstalled() || getAuthHandler().shouldRetry();
    }

    @Override
    public ShareChannel getChannel() {
        return ShareChannel.YIXIN;
    }

}
