/*
 * Sets up vendor push on start and reports the resulting token to the server through the
 * SetPushToken RPC. Huawei is checked first and takes precedence; Xiaomi is used only when Huawei
 * is not enabled, and only the Xiaomi branch has callback registration on start and unregistration
 * on stop. Tokens arrive asynchronously through listeners, and empty ones are dropped before any
 * request is made.
 */
package im.yixin.family.proto.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.util.log.Logger;
import im.yixin.family.constant.PushTokenType;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.User;
import im.yixin.family.protobuf.UserServiceGrpc;
import im.yixin.push.PushFacade;

/**
 * @brief 处理Push Token相关信息
 */
public class PushTokenService extends ProtoService {

    public PushTokenService(ServiceManager serviceHub) {
        super(serviceHub);
    }

    /**
     * 服务启动，注册Push
     */
    final void start(boolean resume) {
        Logger.warn("PushService", "start " + resume);
        if (PushFacade.isHwEnabled(getContext())) {
            // On resume no token is sent; for Xiaomi the callback registration above still runs,
            // guarded so it happens once.
            if (!resume) {
                sendHuaweiToken();
            }
        } else if (PushFacade.isXmEnabled(getContext())) {
            ensurePushRegistered();
            if (!resume) {
                sendXiaomiToken();
            }
        }
    }

    /**
     * 服务停止，取消注册Push
     */
    final void stop() {
        Logger.warn("PushService", "stop");
        if (PushFacade.isHwEnabled(getContext())) {

        } else if (PushFacade.isXmEnabled(getContext())) {
            unregisterPush();
        }
    }

    /**
     * Set before registering and never cleared in this class, so initXmPush runs at most once per
     * service instance, even across stop and start.
     */
    private boolean callbackRegistered;

    private void ensurePushRegistered() {
        if (!callbackRegistered) {
            callbackRegistered = true;
            registerPushCallback();
        }
    }

    /**
     * 注册Xiaomi push token回调
     */
    private void registerPushCallback() {
        // push sdk init
        PushFacade.initXmPush(getContext(), new PushFacade.PushInitListener() {
            @Override
            public void onNotificationClicked(Context context, String tk) {
                // The string passed to this callback is forwarded to the family session's
                // updateToken.
                getChannelManager().getFamilySession().updateToken(tk);
            }
        });
    }

    private void sendHuaweiToken() {
        // huawei sdk init
        PushFacade.enableHwPush(getContext(), new PushFacade.PushEnableListener() {
            @Override
            public void onToken(Context context, String token) {
                // Null or empty tokens are ignored, so no request is sent for them.
                if (!TextUtils.isEmpty(token)) {
                    sendPushToken(PushTokenType.AOS_HUAWEI.getValue(), token);
                }
            }
        });
    }

    private void sendXiaomiToken() {
        // xiaomi push client init
        PushFacade.enableXmPush(getContext(), new PushFacade.PushEnableListener() {
            @Override
            public void onToken(Context context, String token) {
                if (!TextUtils.isEmpty(token)) {
                    sendPushToken(PushTokenType.AOS_XIAOMI.getValue(), token);
                }
            }
        });
    }

    /**
     * 取消注册Xiaomi push token
     */
    private void unregisterPush() {
        PushFacade.clearXmPush(getContext());
    }

    private void sendPushToken(int tokenType, String token) {
        // Sent asynchronously; the call's handlers only delegate to super, so no event is fired
        // for this request.
        SetPushTokenCall call = new SetPushTokenCall(SetPushTokenRequestFactory.create(tokenType, token));
        call.execute(false);
    }

    private static final class SetPushTokenRequestFactory {

        private static User.SetPushTokenRequest create(int type, String token) {
            return User.SetPushTokenRequest.newBuilder()
                    .setTokenType(type)
                    .setToken(token)
                    .build();
        }
    }

    @ServiceName(name = "SetPushToken")
    private final class SetPushTokenCall extends ProtoCall<User.SetPushTokenResponse> {

        private User.SetPushTokenRequest request;

        public SetPushTokenCall(User.SetPushTokenRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<User.SetPushTokenResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).setPushToken(request);
        }

        @Override
        protected User.SetPushTokenResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).setPushToken(request);
        }

        @Override
        protected void onResult(User.SetPushTokenResponse response) {
            super.onResult(response);
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
        }

    }
}
