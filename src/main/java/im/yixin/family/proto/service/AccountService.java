/*
 * Runs account sign-in and binding calls against the gRPC user service. Each public request method
 * builds a protobuf message through the nested Requests factory, wraps it in a UserTask subclass
 * and starts it with execute(false). Callers learn the outcome only from the events the task fires
 * on result or error. A successful login or verification hands the session to the hub through
 * saveSession, while logout and a failed device-key login go through updateLoginState. UserTask
 * builds both its stubs from one overridable getChannel, which lets deviceLogin send its request
 * over a different channel.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.ByteString;

import im.yixin.family.info.AppInfo;
import im.yixin.family.info.DeviceInfo;
import im.yixin.family.proto.auth.AccountPair;
import im.yixin.family.proto.auth.LoginCredentials;
import im.yixin.family.proto.auth.Session;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.proto.service.event.UserNotBoundEvent;
import im.yixin.family.proto.service.event.VerifyCodeEvent;
import im.yixin.family.proto.service.event.bind.ThirdPartyBindEvent;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.proto.service.request.ProtoException;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.Common.ThirdParty;
import im.yixin.family.protobuf.Common.UserBindObject;
import im.yixin.family.protobuf.User.BindThirdPartyRequest;
import im.yixin.family.protobuf.User.BindThirdPartyResponse;
import im.yixin.family.protobuf.User.CheckMobileBindRequest;
import im.yixin.family.protobuf.User.CheckMobileBindResponse;
import im.yixin.family.protobuf.User.UserAskForVerifyRequest;
import im.yixin.family.protobuf.User.UserAskForVerifyRequest.AskForVerifyType;
import im.yixin.family.protobuf.User.UserAskForVerifyResponse;
import im.yixin.family.protobuf.User.UserLoginRequest;
import im.yixin.family.protobuf.User.UserLoginRequest.LoginBy;
import im.yixin.family.protobuf.User.UserLoginResponse;
import im.yixin.family.protobuf.User.UserLogoutRequest;
import im.yixin.family.protobuf.User.UserLogoutResponse;
import im.yixin.family.protobuf.User.UserVerifyCodeRequest;
import im.yixin.family.protobuf.User.UserVerifyCodeResponse;
import im.yixin.family.protobuf.UserServiceGrpc;
import im.yixin.family.protobuf.UserServiceGrpc.UserServiceBlockingStub;
import im.yixin.family.protobuf.UserServiceGrpc.UserServiceFutureStub;

import io.grpc.Channel;

public class AccountService extends ProtoService {

    /**
     * Static factories that turn caller arguments, plus device and app info, into immutable
     * protobuf requests that tasks keep in final fields. Generated protobuf string setters throw
     * NullPointerException on null, so a null argument fails here before any task is created.
     */
    private static final class Requests {

        /**
         * The flag encodes the three-state Boolean: null gives 0, false gives 1 and true gives 2.
         * For example, requestVerify(data, Boolean.TRUE, true) sends flag 2 with type MOBILE,
         * while isPhone false selects VOICE. The app channel id goes into distribution.
         */
        static UserAskForVerifyRequest newVerifyRequest(String data, Boolean state, boolean isPhone) {
            return UserAskForVerifyRequest.newBuilder()
                    .setType(isPhone ? AskForVerifyType.MOBILE : AskForVerifyType.VOICE)
                    .setData(data)
                    .setFlag(state == null ? 0 : state.booleanValue() ? 2 : 1)
                    .setDistribution(AppInfo.getChannelId())
                    .build();
        }

        /**
         * The pair's first element is sent as the mobile number and its second as the validation
         * code. Third party is fixed at NONE, and the device id, platform and device info fill the
         * device and OS fields.
         */
        static UserVerifyCodeRequest newVerifyCodeRequest(AccountPair pair) {
            return UserVerifyCodeRequest.newBuilder()
                    .setMobile(pair.getFirst())
                    .setValidationCode(pair.getSecond())
                    .setThird(ThirdParty.NONE)
                    .setDeviceId(DeviceInfo.getDeviceId())
                    .setOsName(DeviceInfo.getPlatform())
                    .setOsVersion(DeviceInfo.getDeviceInfo())
                    .setDistribution(AppInfo.getChannelId())
                    .build();
        }

        /**
         * The login kind comes from the credentials rather than being fixed here, and the secret
         * is copied into a ByteString for the data field.
         */
        static UserLoginRequest newLoginRequest(final LoginCredentials parms) {
            return UserLoginRequest.newBuilder()
                    .setDeviceId(DeviceInfo.getDeviceId())
                    .setType(parms.getLoginBy())
                    .setAuth(parms.getAccount())
                    .setData(ByteString.copyFrom(parms.getSecret()))
                    .setOsVersion(DeviceInfo.getDeviceInfo())
                    .setOsName(DeviceInfo.getPlatform())
                    .build();
        }

        /**
         * Sets no auth or data fields, so only the device id, the DEVICE_KEY type and the OS
         * fields identify the caller. LoginTask chooses its device-key handling by testing for
         * this type.
         */
        static UserLoginRequest newDeviceLoginRequest() {
            return UserLoginRequest.newBuilder()
                    .setDeviceId(DeviceInfo.getDeviceId())
                    .setType(UserLoginRequest.LoginBy.DEVICE_KEY)
                    .setOsVersion(DeviceInfo.getDeviceInfo())
                    .setOsName(DeviceInfo.getPlatform())
                    .build();
        }

        static UserLogoutRequest newLogoutRequest() {
            return UserLogoutRequest.newBuilder().build();
        }

        /**
         * The mobile number and third party go into the message as given; no device fields are
         * added.
         */
        static CheckMobileBindRequest newCheckMobileBindRequest(String mobile, ThirdParty tp) {
            return CheckMobileBindRequest.newBuilder()
                    .setMobile(mobile)
                    .setThird(tp)
                    .build();
        }

        public static BindThirdPartyRequest newBindThirdPartyRequest(String openid, ThirdParty thirdParty) {
            return BindThirdPartyRequest.newBuilder()
                    .setOpenid(openid)
                    .setType(thirdParty)
                    .build();
        }
    }

    /**
     * Base of every account task. Both stubs are created fresh on each call from whatever
     * getChannel returns, so overriding getChannel alone reroutes the future path and the blocking
     * path together. The private constructor means only classes nested in AccountService can
     * extend it.
     */
    private abstract class UserTask<RespT> extends ProtoCall<RespT> {

        protected final UserServiceFutureStub getFutureStub() {
            return UserServiceGrpc.newFutureStub(getChannel());
        }

        protected final UserServiceBlockingStub getBlockingStub() {
            return UserServiceGrpc.newBlockingStub(getChannel());
        }

        /**
         * Override point. deviceLogin replaces it so that device-key login uses a session-bound
         * channel.
         */
        protected Channel getChannel() {
            return getChannelManager().getChannel();
        }

        private UserTask() {
        }
    }

    /**
     * On a reply it fires a ThirdPartyBindEvent with the response code and the requested third
     * party, whatever the code is. On error the same event type carries the throwable instead.
     */
    @ServiceName(name = "BindThirdParty")
    private class BindThirdPartyTask extends UserTask<BindThirdPartyResponse> {

        private final BindThirdPartyRequest request;

        public BindThirdPartyTask(BindThirdPartyRequest req) {
            this.request = req;
        }

        @Override
        protected ListenableFuture<BindThirdPartyResponse> createFuture() {
            return getFutureStub().bindThirdParty(request);
        }

        @Override
        protected BindThirdPartyResponse callBlocking() {
            return getBlockingStub().bindThirdParty(request);
        }

        @Override
        protected void onResult(BindThirdPartyResponse resp) {
            super.onResult(resp);
            // Only code 0 records the bind. The stored object holds just the third-party type, not
            // the openid, and getBindObject reads it back from the user manager.
            if (resp.getCode() == 0) {
                setBindObject(UserBindObject.newBuilder().setType(request.getType()).build());
            }
            fireEvent(new ThirdPartyBindEvent(resp.getCode(), request.getType()));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new ThirdPartyBindEvent(t, request.getType()));
        }
    }

    /**
     * Any reply yields a UserNotBoundEvent built without reading the response. An error yields the
     * same event type carrying the throwable.
     */
    @ServiceName(name = "CheckMobileBind")
    private final class CheckMobileBindTask extends UserTask<CheckMobileBindResponse> {

        private final CheckMobileBindRequest request;

        public CheckMobileBindTask(CheckMobileBindRequest req) {
            super();
            this.request = req;
        }

        /**
         * Returns true, as LoginTask, VerifyAuthTask and RequestVerifyTask also do;
         * BindThirdPartyTask and LogoutTask keep the base default.
         */
        @Override
        protected boolean skipsLoginCheck() {
            return true;
        }

        @Override
        protected ListenableFuture<CheckMobileBindResponse> createFuture() {
            return getFutureStub().checkMobileBind(request);
        }

        @Override
        protected CheckMobileBindResponse callBlocking() {
            return getBlockingStub().checkMobileBind(request);
        }

        @Override
        protected void onResult(CheckMobileBindResponse resp) {
            super.onResult(resp);
            fireEvent(new UserNotBoundEvent());
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new UserNotBoundEvent(t));
        }
    }

    /**
     * On a reply it first reports the hub through updateLoginState(true) and then fires an
     * ErrorEvent with a fixed code. On error it fires the same code with the throwable and leaves
     * the login state as it was.
     */
    @ServiceName(name = "Logout")
    private final class LogoutTask extends UserTask<UserLogoutResponse> {

        private final UserLogoutRequest request;

        protected LogoutTask(UserLogoutRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected UserLogoutResponse callBlocking() {
            return getBlockingStub().logout(request);
        }

        @Override
        protected ListenableFuture<UserLogoutResponse> createFuture() {
            return getFutureStub().logout(request);
        }

        @Override
        protected void onResult(UserLogoutResponse resp) {
            updateLoginState(true);
            fireEvent(new ErrorEvent(-2147483645));
        }

        @Override
        protected void onError(Throwable t) {
            fireEvent(new ErrorEvent(-2147483645, t));
        }
    }

    /**
     * Package-private and non-final so that deviceLogin can subclass it anonymously. It serves
     * both credential login and device-key login, and tells them apart by the request type.
     */
    @ServiceName(name = "Auth")
    class LoginTask extends UserTask<UserLoginResponse> {

        private final UserLoginRequest request;

        protected LoginTask(UserLoginRequest parms) {
            super();
            this.request = parms;
        }

        @Override
        protected boolean skipsLoginCheck() {
            return true;
        }

        @Override
        protected UserLoginResponse callBlocking() {
            return getBlockingStub().login(request);
        }

        @Override
        protected ListenableFuture<UserLoginResponse> createFuture() {
            return getFutureStub().login(request);
        }

        @Override
        protected void onResult(UserLoginResponse resp) {
            // isLogin is true only for DEVICE_KEY requests. Success always saves the uid and
            // session, passing this flag on to the hub. A failed device-key login reports the hub
            // through updateLoginState(false), while a failed credential login changes no state.
            boolean isLogin = request.getType() == LoginBy.DEVICE_KEY;

            if (resp.getCode() == UserLoginResponse.LoginResponseCode.SUCCESS) {
                saveSession(new Session(String.valueOf(resp.getUid()), resp.getSession()), isLogin);
            } else if (isLogin) {
                updateLoginState(false);
            }

            // Device-key outcomes fire no AuthEvent, so AuthEvent listeners see only credential
            // logins, each with its request and response code.
            if (!isLogin) {
                fireEvent(new AuthEvent(request, resp.getCode()));
            }
        }

        @Override
        protected void onError(Throwable t) {
            // Errors follow the same split: a device-key failure goes to the hub as
            // unauthenticated, and a credential failure goes to listeners as an AuthEvent carrying
            // the throwable.
            boolean isLogin = request.getType() == LoginBy.DEVICE_KEY;
            if (isLogin) {
                updateLoginState(false);
            }
            if (!isLogin) {
                fireEvent(new AuthEvent(request, t));
            }
        }
    }

    /**
     * Completes a verification-code sign-in. On success the returned uid and session are saved
     * with isLogin false, the same way a successful credential login is saved.
     */
    @ServiceName(name = "VerifyAuth")
    private final class VerifyAuthTask extends UserTask<UserVerifyCodeResponse> {

        private final UserVerifyCodeRequest request;

        private VerifyAuthTask(UserVerifyCodeRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected boolean skipsLoginCheck() {
            return true;
        }

        @Override
        protected ListenableFuture<UserVerifyCodeResponse> createFuture() {
            return getFutureStub().verifyCode(request);
        }

        @Override
        protected UserVerifyCodeResponse callBlocking() {
            return getBlockingStub().verifyCode(request);
        }

        @Override
        protected void onResult(UserVerifyCodeResponse resp) {
            // A non-success code is stored as a ProtoException through setErrorQuietly instead of
            // through onError. The ErrorEvent below fires in both branches with the same code.
            if (resp.getCode() == UserVerifyCodeResponse.VerifyCodeResponseCode.SUCCESS) {
                saveSession(new Session(String.valueOf(resp.getUid()), resp.getSession()), false);
            } else {
                setErrorQuietly(new ProtoException());
            }
            fireEvent(new ErrorEvent(-2147483647));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new ErrorEvent(-2147483647, t));
        }
    }

    /**
     * Asks the server for a verification code. The VerifyCodeEvent carries the response code and
     * data, or the throwable on failure.
     */
    @ServiceName(name = "RequestVerify")
    private final class RequestVerifyTask extends UserTask<UserAskForVerifyResponse> {

        private final UserAskForVerifyRequest request;

        private RequestVerifyTask(UserAskForVerifyRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected boolean skipsLoginCheck() {
            return true;
        }

        @Override
        protected ListenableFuture<UserAskForVerifyResponse> createFuture() {
            return getFutureStub().askForVerifyUser(request);
        }

        @Override
        protected UserAskForVerifyResponse callBlocking() {
            return getBlockingStub().askForVerifyUser(request);
        }

        @Override
        protected void onResult(UserAskForVerifyResponse resp) {
            fireEvent(new VerifyCodeEvent(resp.getCode(), resp.getData()));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new VerifyCodeEvent(t));
        }
    }

    public AccountService(ServiceManager hub) {
        super(hub);
    }

    /**
     * Results reach the caller only through events fired by the task, never as a return value; the
     * methods below follow the same pattern.
     */
    public final void requestVerify(String data, Boolean state, boolean isPhone) {
        new RequestVerifyTask(Requests.newVerifyRequest(data, state, isPhone)).execute(false);
    }

    public final void verifyAuth(AccountPair pair) {
        new VerifyAuthTask(Requests.newVerifyCodeRequest(pair)).execute(false);
    }

    public final void auth(LoginCredentials parms) {
        new LoginTask(Requests.newLoginRequest(parms)).execute(false);
    }

    /**
     * Needs a session: each stub the task builds comes from a channel created for it, while the
     * request and result handling stay on LoginTask's device-key path.
     */
    public final void deviceLogin(final Session session) {
        // Device-key login goes over a channel bound to the given session
        new LoginTask(Requests.newDeviceLoginRequest()) {

            // Calls createChannel(session) every time a stub is built, in place of the shared
            // getChannel used by other tasks.
            @Override
            protected Channel getChannel() {
                return getChannelManager().createChannel(session);
            }
        }.execute(false);
    }

    public final void logout() {
        new LogoutTask(Requests.newLogoutRequest()).execute(false);
    }

    public final void checkMobileBind(String mobile, ThirdParty thirdParty) {
        new CheckMobileBindTask(Requests.newCheckMobileBindRequest(mobile, thirdParty)).execute(false);
    }

    public final void bindThirdParty(String openid, ThirdParty tp) {
        new BindThirdPartyTask(Requests.newBindThirdPartyRequest(openid, tp)).execute(false);
    }

    /**
     * Reads from the user manager the cached bind object for a third party; BindThirdPartyTask
     * stores one after a successful bind.
     */
    public final UserBindObject getBindObject(ThirdParty tp) {
        return getUserManager().getBindObject(tp);
    }

    public final void setBindObject(UserBindObject ubo) {
        getUserManager().putBindObject(ubo);
    }

    /**
     * Hub callback for a successful login or verification; isLogin is true only for device-key
     * logins.
     */
    private void saveSession(Session session, boolean isLogin) {
        getHub().onAuthed(session, isLogin);
    }

    /**
     * Hub callback for loss of authentication: logout passes true and a failed device-key login
     * passes false.
     */
    private void updateLoginState(boolean status) {
        getHub().onUnAuthed(status);
    }

}
