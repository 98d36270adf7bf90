/*
 * Handles the signed-in user's own profile and address requests over the gRPC user service, plus a
 * neighbour-info sync over the sync service. Setters and address calls build a message through
 * Requests, wrap it in a ProtoCall subclass and run it with execute(false). Those tasks report the
 * outcome by firing an event. The two sync tasks set retryOnFailure to false and write their
 * results into the user manager without firing an event of their own. Profile reads such as
 * getMyUserInfo, getUserInfo and getUserBrief are synchronous lookups in the user manager.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.protobuf.ByteString;

import im.yixin.util.file.FileNameUtils;
import im.yixin.family.proto.service.useraddress.UserAddressListResult;
import im.yixin.family.proto.service.useraddress.UserIdRequestError;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.proto.service.request.RequestCallback;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.Common.UserAddress;
import im.yixin.family.protobuf.Common.UserBrief;
import im.yixin.family.protobuf.Common.UserInfo;
import im.yixin.family.protobuf.Sync.SyncNeighborsInfoRequest;
import im.yixin.family.protobuf.Sync.SyncNeighborsInfoResponse;
import im.yixin.family.protobuf.SyncServiceGrpc;
import im.yixin.family.protobuf.User.AddUserAddressRequest;
import im.yixin.family.protobuf.User.AddUserAddressResponse;
import im.yixin.family.protobuf.User.GetUserAddressRequest;
import im.yixin.family.protobuf.User.GetUserAddressResponse;
import im.yixin.family.protobuf.User.SetUserInfoRequest;
import im.yixin.family.protobuf.User.UserChangePwdRequest;
import im.yixin.family.protobuf.User.UserChangePwdResponse;
import im.yixin.family.protobuf.User.UserGetUserInfoRequest;
import im.yixin.family.protobuf.User.UserGetUserInfoResponse;
import im.yixin.family.protobuf.User.UserSetUserInfoResponse;
import im.yixin.family.protobuf.UserServiceGrpc;

public class UserServiceClient extends ProtoService {

    /**
     * The response body is never read. A reply fires an ErrorEvent with one fixed code, and an
     * error fires the same code with the throwable.
     */
    @ServiceName(name = "SetPassword")
    private final class SetPasswordTask extends ProtoCall<UserChangePwdResponse> {

        private final UserChangePwdRequest request;

        private SetPasswordTask(UserChangePwdRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected ListenableFuture<UserChangePwdResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).changePassword(request);
        }

        @Override
        protected UserChangePwdResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).changePassword(request);
        }

        @Override
        protected void onResult(UserChangePwdResponse resp) {
            fireEvent(new ErrorEvent(-2147352575));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new ErrorEvent(-2147352575, t));
        }
    }

    /**
     * Writes the info the server returns, not the request's fields, into the cache before the
     * event fires. Listeners that read the cache on the event therefore see the stored result.
     */
    @ServiceName(name = "SetMyUserInfo")
    private final class SetUserInfoTask extends ProtoCall<UserSetUserInfoResponse> {

        private final SetUserInfoRequest request;

        private SetUserInfoTask(SetUserInfoRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected ListenableFuture<UserSetUserInfoResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).setUserInfo(request);
        }

        @Override
        protected UserSetUserInfoResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).setUserInfo(request);
        }

        @Override
        protected void onResult(UserSetUserInfoResponse resp) {
            super.onResult(resp);
            getUserManager().updateUserInfo(resp.getInfo());
            fireEvent(new ErrorEvent(-2147352574));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new ErrorEvent(-2147352574, t));
        }
    }

    /**
     * Pulls the account's own info starting from the time kept in sync state, and runs with
     * retryOnFailure false. A result goes into the user manager together with the bind list and
     * the response timestamp, and no event of its own is fired.
     */
    @ServiceName(name = "SyncMyUserInfo")
    private final class SyncMyUserInfoTask extends ProtoCall<UserGetUserInfoResponse> {

        private final UserGetUserInfoRequest request;

        private SyncMyUserInfoTask(UserGetUserInfoRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected boolean retryOnFailure() {
            return false;
        }

        @Override
        protected ListenableFuture<UserGetUserInfoResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).getUserInfo(request);
        }

        @Override
        protected UserGetUserInfoResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getUserInfo(request);
        }

        @Override
        protected void onResult(UserGetUserInfoResponse resp) {
            super.onResult(resp);
            getUserManager().addUser(resp.getInfo(), resp.getBindList(), resp.getTimestamp());
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
        }
    }

    /**
     * Sends the sync state's uinfos time as the version. The response's user list and the new
     * version go to the user manager in a single addUsers call, and no event of its own is fired.
     */
    @ServiceName(name = "SyncUserInfos")
    private final class SyncNeighborsInfoTask extends ProtoCall<SyncNeighborsInfoResponse> {

        private final SyncNeighborsInfoRequest request;

        private SyncNeighborsInfoTask(SyncNeighborsInfoRequest req) {
            super();
            this.request = req;
        }

        @Override
        protected boolean retryOnFailure() {
            return false;
        }

        @Override
        protected ListenableFuture<SyncNeighborsInfoResponse> createFuture() {
            return SyncServiceGrpc.newFutureStub(getChannelManager().getChannel()).syncNeighborsInfo(request);
        }

        @Override
        protected SyncNeighborsInfoResponse callBlocking() {
            return SyncServiceGrpc.newBlockingStub(getChannelManager().getChannel()).syncNeighborsInfo(request);
        }

        @Override
        protected void onResult(SyncNeighborsInfoResponse resp) {
            super.onResult(resp);
            getUserManager().addUsers(resp.getInfoList(), resp.getVersion());
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
        }
    }

    /**
     * Fires a UserAddressListResult with the returned address list, or with the throwable on
     * failure.
     */
    @ServiceName(name = "GetAddress")
    private final class GetAddressTask extends ProtoCall<GetUserAddressResponse> {

        private final GetUserAddressRequest request;

        private GetAddressTask(GetUserAddressRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<GetUserAddressResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).getUserAddress(request);
        }

        @Override
        protected GetUserAddressResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getUserAddress(request);
        }

        @Override
        protected void onResult(GetUserAddressResponse resp) {
            super.onResult(resp);
            fireEvent(new UserAddressListResult(resp.getAddressesList()));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new UserAddressListResult(t));
        }
    }

    /**
     * On success it fires a UserIdRequestError carrying the new address id; on failure the same
     * event type carries the throwable.
     */
    @ServiceName(name = "AddAddress")
    private final class AddAddressTask extends ProtoCall<AddUserAddressResponse> {

        private final AddUserAddressRequest request;

        private AddAddressTask(AddUserAddressRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<AddUserAddressResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).addUserAddress(request);
        }

        @Override
        protected AddUserAddressResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).addUserAddress(request);
        }

        @Override
        protected void onResult(AddUserAddressResponse resp) {
            super.onResult(resp);
            fireEvent(new UserIdRequestError(resp.getAddressId()));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new UserIdRequestError(t));
        }
    }

    private static final class Requests {

        static UserChangePwdRequest newChangePwdRequest(String pwd) {
            // The password is passed through FileNameUtils.encode(pwd, false), and that result is
            // copied into a ByteString; the plain string is never set on the message.
            return UserChangePwdRequest.newBuilder().setPassword(ByteString.copyFrom(FileNameUtils.encode(pwd, false))).build();
        }

        /**
         * The timestamp comes from sync state and is read when the factory is called.
         */
        static UserGetUserInfoRequest newGetUserInfoRequest(long timestamp) {
            return UserGetUserInfoRequest.newBuilder().setTimestamp(timestamp).build();
        }

        static SyncNeighborsInfoRequest newSyncNeighborsInfoRequest(long version) {
            return SyncNeighborsInfoRequest.newBuilder().setVersion(version).build();
        }

        static GetUserAddressRequest newGetAddressRequest() {
            // Sets no fields at all; the request carries no user id.
            return GetUserAddressRequest.newBuilder().build();
        }

        static AddUserAddressRequest newAddAddressRequest(UserAddress address) {
            return AddUserAddressRequest.newBuilder().setAddress(address).build();
        }
    }

    public UserServiceClient(ServiceManager hub) {
        super(hub);
    }

    public final void setPassword(String password) {
        new SetPasswordTask(Requests.newChangePwdRequest(password)).execute(false);
    }

    /**
     * Builds a copy of the caller's request before running it.
     */
    public final void setUserInfo(SetUserInfoRequest req) {
        // The uid is always overwritten with the account id, so any uid the caller put in req is
        // replaced. newBuilder(req) copies the message, so the caller's req stays unchanged.
        SetUserInfoRequest realReq = SetUserInfoRequest.newBuilder(req).setUid(getAccountId()).build();
        new SetUserInfoTask(realReq).execute(false);
    }

    final RequestCallback syncMyUserInfoTask() {
        // Returns the task unexecuted, like syncNeighborsInfoTask. The sync time is read when this
        // method is called, not when the caller later runs the task.
        return new SyncMyUserInfoTask(Requests.newGetUserInfoRequest(getSyncState().getUinfoTime()));
    }

    final void syncNeighborsInfo() {
        // Builds and runs the neighbour sync immediately, reading the version from sync state at
        // call time.
        new SyncNeighborsInfoTask(Requests.newSyncNeighborsInfoRequest(getSyncState().getUinfosTime())).execute(false);
    }

    /**
     * Same request as syncNeighborsInfo, but the task is returned unexecuted for the caller to
     * schedule.
     */
    final RequestCallback syncNeighborsInfoTask() {
        return new SyncNeighborsInfoTask(Requests.newSyncNeighborsInfoRequest(getSyncState().getUinfosTime()));
    }

    public final UserInfo getMyUserInfo() {
        // Delegates with sync set to false.
        return getMyUserInfo(false);
    }

    /**
     * Reads only the local account cache keyed by the account id. No request is sent here.
     */
    public final UserInfo getMyUserInfo(boolean sync) {
        return getUserManager().getUserInfo(getAccountId());
    }

    public final UserInfo getUserInfo(String uid) {
        // Delegates with sync set to false.
        return getUserInfo(uid, false);
    }

    public final UserInfo getUserInfo(String uid, boolean sync) {
        // Looks up the cached UserInfo for uid in the user manager; no request is sent.
        return getUserManager().getUserInfo(uid);
    }

    public final UserBrief getUserBrief(String uid) {
        return getUserBrief(uid, false);
    }

    public final UserBrief getUserBrief(String uid, boolean sync) {
        // Looks up the cached UserBrief for uid in the user manager; no request is sent.
        return getUserManager().getUserBrief(uid);
    }

    public final void getAddress() {
        // The address list arrives as a UserAddressListResult event.
        new GetAddressTask(Requests.newGetAddressRequest()).execute(false);
    }

    public final void addAddress(UserAddress address) {
        // The new address id arrives in a UserIdRequestError event.
        new AddAddressTask(Requests.newAddAddressRequest(address)).execute(false);
    }
}
