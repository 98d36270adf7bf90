/*
 * Sets up WeChat as a third platform. It builds the SDK's IWXAPI with this platform's app id,
 * registers the app with it, and wires a login handler and a share handler to the same platform.
 * The channel counts as enabled only while that API reports the WeChat app as installed.
 */
package im.yixin.family.ui.third.wechat;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.family.ui.third.share2.ShareHandler;

/**
 * 微信第三方
 * 
 */

public class WechatChannel extends ThirdPlatform {

    /**
     * Delegates so subclasses can override createWxApi with the typed IWXAPI.
     */
    @Override
    protected Object createApi(Context context) {
        return createWxApi(context);
    }

    public WechatChannel(Context context) {
        super(context);
    }

    @Override
    public String getAppId() {
        // Used both to create and to register the API. WechatLoginHandler also reads it when it
        // exchanges the authorization code.
        return "YOUR_WECHAT_APP_ID";
    }

    @Override
    public String getAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }
    
    protected IWXAPI createWxApi(Context context) {
        // The same id is registered right after creation. WechatLoginHandler.reset undoes this
        // with unregisterApp.
        IWXAPI api = WXAPIFactory.createWXAPI(context, getAppId(), false);
        api.registerApp(getAppId());
        return api;
    }

    @Override
    protected AuthHandler createAuthHandler() {
        return new WechatLoginHandler(this);
    }

    @Override
    protected ShareHandler createShareHandler() {
        return new WechatShareHandler(this);
    }

    @Override
    public boolean isEnabled() {
        // The cast holds because createApi returns the result of createWxApi, as long as a
        // subclass does not override createApi with another type.
        return ((IWXAPI) getApi()).isWXAppInstalled();
    }

    @Override
    public ShareChannel getChannel() {
        return ShareChannel.WECHAT;
    }

}
