/*
 * Yixin login handler. startAuth sends an auth request tagged with a new session id, through the
 * app when it is installed or through a built-in auth dialog otherwise. The reply arrives through
 * handleIntent and onResp, and a matching successful one yields a code. The code is exchanged over
 * HTTP for an access token, then the token fetches the user info, and the assembled AuthResult or
 * a failure goes to the base class. The two HTTP steps run in order, the second started from the
 * first's callback.
 */
package im.yixin.family.ui.third.yixin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.auth.AuthResult;
import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.util.YXAuthDialog;

import java.io.IOException;

/**
 * 易信，授权并不需要独立的应用，需要额外的授权界面
 */
public class YixinAuth extends AuthHandler<IYXAPI> implements Callback, IYXAPICallbackEventHandler {

    /**
     * Scheme and host of the YX OAuth API that the code is exchanged at and the user info read
     * from.
     */
    public static String host = "https://open.yixin.im";

    /**
     * Callback for the code-to-token request. On success it stores the token and chains the
     * user-info request, whose reply comes to this class's own onResponse.
     */
    private Callback tokenCallback = new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
            handleFailure();
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // The body is read before the status check, so it is consumed on both the failure and
            // the success path.
            String json = response.body().string();
            if (!response.isSuccessful() || TextUtils.isEmpty(json)) {
                handleFailure();
            } else {
                JSONObject object = JSON.parseObject(json);
                // An error is recognised only when both error and error_description are present; a
                // body with just one of them is treated as success and its access_token is read.
                if (object.containsKey("error") && object.containsKey("error_description")) {   // error
                    handleFailure();
                } else {
                    String accessToken = object.getString("access_token");
                    setAccessToken(accessToken);
                    requestUserInfo();
                }
            }
        }
    };

    public YixinAuth(ThirdPlatform<IYXAPI> platform) {
        super(platform);
    }

    /**
     * Always true, which makes YixinPlatform.isEnabled true even without the app installed, the
     * case startAuth covers with the auth dialog.
     */
    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public User.UserLoginRequest.LoginBy getLoginBy() {
        return User.UserLoginRequest.LoginBy.TOKEN_YIXIN;
    }

    @Override
    public Common.ThirdParty getThirdParty() {
        return Common.ThirdParty.YIXIN;
    }

    @Override
    public void startAuth(Context context) {
        SendAuthToYX.Req req = new SendAuthToYX.Req();
        req.state = "state";
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.redirectUrl = "https://open.yixin.im/resource/oauth2_callback.html";
        // This replaces the timestamp set above; onResp ignores any reply whose transaction does
        // not match this session id.
        req.transaction = newSessionId();

        // Without the app installed, a non-cancelable auth dialog carries the same request with
        // the platform's app id.
        if (getApi().isYXAppInstalled()) {
            getApi().sendRequest(req);
        } else {
            YXAuthDialog authDialog = new YXAuthDialog(context, getPlatform().getAppId(), req);
            authDialog.setCancelable(false);
            authDialog.show();
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // The SDK parses the intent and hands the result to this object's onReq or onResp.
        return getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Replies whose transaction doesn't match the session id from startAuth are dropped.
        if (matchesSession(baseResp.transaction)) {
            handleAuthResponse(baseResp);
        }
    }

    private void handleAuthResponse(BaseResp baseResp) {
        // Any nonzero errCode fails; on zero the reply is cast to an auth response to read its
        // code.
        if (baseResp.errCode != 0) {
            handleFailure();
        } else {
            SendAuthToYX.Resp response = (SendAuthToYX.Resp) baseResp;
            requestAccessToken(response.code);
        }
    }

    /**
     * 拿token
     */
    private void requestAccessToken(String code) {
        // Builds the token URL with client_id, client_secret, grant_type=authorization_code and
        // the code as query parameters, with the values concatenated as they are.
        String url = host + "/oauth/token?" +
                "client_id=" + getPlatform().getAppId() +
                "&" + "client_secret=" + getPlatform().getAppSecret() + "&";
        url = url + "grant_type=authorization_code&code=" + code;

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Sent as a GET on AuthManager's queue; tokenCallback handles the reply.
        AuthManager.getInstance().enqueue(builder.build(), tokenCallback);
    }

    /**
     * 拿用户信息
     */
    private void requestUserInfo() {
        String url = host + "/api/userinfo?access_token=" + getAccessToken();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // This class is the callback, so the reply lands in onResponse below.
        AuthManager.getInstance().enqueue(builder.build(), this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A network failure of the user-info request ends the flow as a failure.
        handleFailure();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            // On a failed status the body is closed before failure is reported.
            response.body().close();
            handleFailure();
        } else {
            String json = response.body().string();
            if (TextUtils.isEmpty(json)) {
                handleFailure();
            } else {
                JSONObject object = JSON.parseObject(json);
                int code = object.getIntValue("code");	//code为1表示正常
                if (code != 1) {
                    handleFailure();
                } else {
                    // accountId becomes the result's refresh token, the id the account is bound
                    // under; the access token is the one stored by tokenCallback.
                    JSONObject userInfo = object.getJSONObject("userinfo");
                    String accountId = userInfo.getString("accountId");
                    String nick = userInfo.getString("nick");
                    String icon = userInfo.getString("icon");

                    // Both the access token and the user id hold the access token; nickname and
                    // photo come from nick and icon.
                    AuthResult result = new AuthResult();
                    result.setAccessToken(getAccessToken());
                    result.setUserId(getAccessToken());
                    result.setRefreshToken(accountId);
                    result.setNickname(nick);
                    result.setPhotoUrl(icon);

                    // Hands the finished result to the base class, which ends the login flow.
                    handleResult(result);
                }
            }
        }
    }

}
