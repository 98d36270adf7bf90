/*
 * Base for one external platform. The constructor builds the SDK object through createApi, and, as
 * the flags of getChannel require, the auth and share handlers through the two factory hooks. It
 * throws IllegalArgumentException if any of those it needs comes back null. The getters then hand
 * out those same instances, so every caller shares one handler of each kind per platform.
 */
package im.yixin.family.ui.third.share;

import android.content.Context;

import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.share2.ShareHandler;

public abstract class ThirdPlatform<API> {

    private API api;

    private AuthHandler authHandler;
    private ShareHandler shareHandler;

    public ThirdPlatform(Context context) {
        api = createApi(context);
        if (api == null) {
            throw new IllegalArgumentException("must init api");
        }

        // getChannel and the create hooks are called from this constructor before subclass fields
        // are initialized, so overrides must not rely on subclass state.
        if (getChannel().isAuthSupported()) {
            authHandler = createAuthHandler();
            if (authHandler == null) {
                throw new IllegalArgumentException("must init auth");
            }
        }

        if (getChannel().isShareSupported()) {
            shareHandler = createShareHandler();
            if (shareHandler == null) {
                throw new IllegalArgumentException("must init share");
            }
        }
    }

    /**
     * 新建AuthHandler，子类覆写
     */
    protected AuthHandler createAuthHandler() { return null; }
    /**
     * If the channel supports sharing and a subclass keeps this default, the constructor throws.
     */
    protected ShareHandler createShareHandler() { return null; }

    /**
     * 获取AuthHandler
     */
    public AuthHandler getAuthHandler() {
        return authHandler;
    }

    public ShareHandler getShareHandler() {
        return shareHandler;
    }

    /**
     * 获取第三方SDK Instance
     */
    public API getApi() {
        return api;
    }

    /**
     * 创建第三方SDK Instance
     */
    protected abstract API createApi(Context context);

    /**
     * 获取AppId
     */
    public abstract String getAppId();

    /**
     * 获取AppSecret
     */
    public abstract String getAppSecret();

    /**
     * 检查客户端是否支持该分享渠道
     */
    public abstract boolean isEnabled();

    /**
     * 获取分享渠道
     */
    public abstract ShareChannel getChannel();
}
