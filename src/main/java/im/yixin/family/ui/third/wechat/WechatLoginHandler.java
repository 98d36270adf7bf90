/*
 * Runs WeChat OAuth login as a chain of asynchronous steps. startAuth sends a SendAuth request
 * through the WeChat app, and the reply arrives through handleIntent and onResp. Its code is then
 * exchanged for an access token and openid over HTTP, and a second HTTP call reads the user's
 * profile into an AuthResult passed to handleResult. The token and id are stored on the handler
 * between the two HTTP calls, so notifyResult must run only after tokenCallback has set them. Any
 * failing step ends in handleFailure.
 */
package im.yixin.family.ui.third.wechat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.auth.AuthResult;
import im.yixin.family.ui.third.share.ThirdPlatform;

import java.io.IOException;

/**
 * 微信第三方登录处理
 * 
 */

public class WechatLoginHandler extends AuthHandler<IWXAPI> implements Callback, IWXAPIEventHandler {

    /**
     * Scheme and host of the WeChat OAuth API that the code is exchanged at and the user info read
     * from.
     */
    public static String host = "https://api.weixin.qq.com";

    /**
     * Handles the code-for-token exchange. A body holding both errcode and errmsg is treated as an
     * error and ends the login. Otherwise it stores access_token and openid, then starts the
     * profile request.
     */
    private Callback tokenCallback = new Callback() {

        @Override
        public void onFailure(Request request, IOException e) {
            handleFailure();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            String rspinfo = response.body().string();
            if (TextUtils.isEmpty(rspinfo)) {
                handleFailure();
                return;
            }
            JSONObject json = JSON.parseObject(rspinfo);
            if (json.containsKey("errcode") && json.containsKey("errmsg")) {
                handleFailure();
                return;
            }
            setAccessToken(json.getString("access_token"));
            setOpenId(json.getString("openid"));
            notifyResult();
        }

    };

    public WechatLoginHandler(ThirdPlatform<IWXAPI> thirdPlatform) {
        super(thirdPlatform);
    }

    @Override
    public User.UserLoginRequest.LoginBy getLoginBy() {
        return User.UserLoginRequest.LoginBy.TOKEN_WECHAT;
    }

    @Override
    public Common.ThirdParty getThirdParty() {
        return Common.ThirdParty.WECHAT;
    }

    @Override
    public void startAuth(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what the later /sns/userinfo call needs to read the
        // nickname, avatar and sex.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // Each attempt gets a fresh session id. onResp ignores any response whose transaction does
        // not match it, such as a late reply to an earlier attempt.
        req.transaction = newSessionId();
        getApi().sendReq(req);
    }

    @Override
    public void reset() {
        super.reset();
        // Undoes the registerApp call that WechatChannel made when it created the API.
        getApi().unregisterApp();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Passes an intent coming back from WeChat to the SDK, which then calls onReq or onResp on
        // this handler.
        return getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (matchesSession(resp.transaction)) {
            handleAuthResponse(resp);
        }
    }

    private void handleAuthResponse(BaseResp resp) {
        // Zero is the success code, so any other value, such as a cancel or a denial, fails the
        // login.
        if (resp.errCode != 0) {
            handleFailure();
        } else {
            // This handler sends only SendAuth requests, so a response with a matching transaction
            // is a SendAuth.Resp. Its token is passed on as the code parameter.
            String token = ((SendAuth.Resp) resp).token;
            requestAccessToken(token);
        }
    }

    private void requestAccessToken(String token) {
        // The app id and secret come from the platform and the code comes from WeChat. The grant
        // type is fixed to authorization_code.
        String url = host + "/sns/oauth2/access_token?appid=" + getPlatform().getAppId() + "&secret=" + getPlatform().getAppSecret() + "&code=" + token
                + "&grant_type=authorization_code";
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        AuthManager.getInstance().enqueue(builder.build(), tokenCallback);
    }

    private void notifyResult() {
        // Runs on the token callback's thread after the token and id have been stored. This
        // handler itself receives the profile response in onResponse.
        String url = host + "/sns/userinfo?access_token=" + getAccessToken() + "&openid=" + getId();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        AuthManager.getInstance().enqueue(builder.build(), this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        handleFailure();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // A response that is neither successful nor a redirect fails the login. Its body is closed
        // first so the connection is released.
        if (!response.isSuccessful() && !response.isRedirect()) {
            response.body().close();
            handleFailure();
            return;
        }
        String rspinfo = response.body().string();
        if (TextUtils.isEmpty(rspinfo)) {
            handleFailure();
            return;
        }
        JSONObject json = JSON.parseObject(rspinfo);
        String refreshToken = json.getString("unionid");
        String nickname = json.getString("nickname");
        String head = json.getString("headimgurl");
        // fastjson's getIntValue yields 0 when sex is missing.
        int sex = json.getIntValue("sex");
        AuthResult result = new AuthResult();
        result.setUserId(getAccessToken());
        result.setRefreshToken(refreshToken);
        result.setAccessToken(getAccessToken());
        result.setNickname(nickname);
        result.setPhotoUrl(head);
        result.setSex(sex);
        handleResult(result);
    }

}
