/*
 * Runs the Prepare RPC, which sends the channel id, device id and app version code to the server,
 * and publishes the reply's code, content, url, version, size and md5 as a UserPrepareResult
 * event. The prepare call bypasses both gates in ProtoCall: it skips the readiness wait and the
 * login check, and an unauthenticated failure is not requeued. isPrepared returns true without
 * checking any state.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.info.AppInfo;
import im.yixin.family.info.DeviceInfo;
import im.yixin.family.proto.service.userprepare.UserPrepareResult;
import im.yixin.family.proto.service.request.GrpcErrors;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.User;
import im.yixin.family.protobuf.UserServiceGrpc;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @brief 处理用户初始化信息
 */
public class UserPrepareService extends ProtoService {

    private final AtomicInteger hasPrepared = new AtomicInteger(0);

    public UserPrepareService(ServiceManager serviceHub) {
        super(serviceHub);
    }

    /**
     * Returns true without consulting any field.
     */
    final boolean isPrepared() {
        // 无需准备
        return true;
    }

    final void reset() {
    }

    private void onPrepareFailed(boolean ready, Throwable error) {
    }

    public final void prepare() {
        // prepare always passes detailed = true, so both outcomes fire a UserPrepareResult.
        PrepareCall call = new PrepareCall(PrepareRequestFactory.create(), true);
        call.execute(false);
    }

    private static final class PrepareRequestFactory {

        /**
         * Built fresh on each prepare from the channel id, the device id and the app version
         * code.
         */
        static User.UserPrepareRequest create() {
            int distribution = AppInfo.getChannelId();

            return User.UserPrepareRequest.newBuilder()
                    .setDistribution(distribution)
                    .setDevice(DeviceInfo.getDeviceId())
                    .setSecure(AppInfo.getVersionCode())
                    .build();
        }
    }

    @ServiceName(name = "Prepare")
    private class PrepareCall extends ProtoCall<User.UserPrepareResponse> {

        private User.UserPrepareRequest request;
        private final boolean detailed;

        public PrepareCall(User.UserPrepareRequest request, boolean detailed) {
            this.request = request;
            this.detailed = detailed;
        }

        @Override
        protected boolean skipsPrepareWait() {
            // Runs even while the hub is not ready, instead of being queued for prepare like
            // ordinary calls.
            return true;
        }

        @Override
        protected boolean skipsLoginCheck() {
            return true;
        }

        @Override
        protected boolean retryOnFailure() {
            // Because retry is off, an unauthenticated failure in handleFailure is not requeued
            // and goes straight to the failure path.
            return false;
        }


        @Override
        protected ListenableFuture<User.UserPrepareResponse> createFuture() {
            return UserServiceGrpc.newFutureStub(getChannelManager().getChannel()).prepare(request);
        }

        @Override
        protected User.UserPrepareResponse callBlocking() {
            return UserServiceGrpc.newBlockingStub(getChannelManager().getChannel()).prepare(request);
        }

        @Override
        protected void onResult(User.UserPrepareResponse response) {
            // With detailed set the raw reply fields go out in the event, whatever the code is.
            if (detailed) {
                fireEvent(new UserPrepareResult(response.getCode(), response.getContent(),
                        response.getUrl(), response.getVersion(), response.getSize(), response.getMd5()));
            } else {
                // ready is true only for SUCCESS; any other code becomes an error built from the
                // code's enum ordinal.
                boolean ready = response.getCode() == User.UserPrepareResponse.PrepareCode.SUCCESS;
                onPrepareFailed(ready, ready ? null : GrpcErrors.createError(response.getCode().ordinal()));
            }
        }

        @Override
        protected void onError(Throwable t) {
            if (detailed) {
                // The throwable is wrapped in a UserPrepareResult, so failures reach listeners on
                // the same event type as successes.
                fireEvent(new UserPrepareResult(t));
            } else {
                onPrepareFailed(false, t);
            }
        }
    }
}
