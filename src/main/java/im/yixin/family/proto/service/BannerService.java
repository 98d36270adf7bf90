/*
 * Fetches banner info and activity data for a family from the gRPC banner service. Each public
 * method builds a request through the nested Requests factory, wraps it in a ProtoCall subclass
 * and runs it with execute(false). Both tasks build a new stub per call on the shared channel from
 * the channel manager. They report back only by firing an event, a BannerEvent or an
 * ExtraMapEvent, on result and on error alike.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.proto.service.event.misc.BannerEvent;
import im.yixin.family.proto.service.event.misc.ExtraMapEvent;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.Banner.GetActivityDataRequest;
import im.yixin.family.protobuf.Banner.GetActivityDataResponse;
import im.yixin.family.protobuf.Banner.GetBannerInfoRequest;
import im.yixin.family.protobuf.Banner.GetBannerInfoResponse;
import im.yixin.family.protobuf.BannerServiceGrpc;

import java.util.Map;

public class BannerService extends ProtoService {

    private final static class Requests {

        /**
         * The tag is fixed at 0, so only the family id varies. A null fid makes the protobuf
         * setter throw NullPointerException before any task exists.
         */
        private static GetBannerInfoRequest newBannerInfoRequest(String fid) {
            return GetBannerInfoRequest.newBuilder().setTag(0).setFamilyId(fid).build();
        }

        private static GetActivityDataRequest newActivityDataRequest(String activityId, String familyId, String method, Map<String, String> options) {
            // putAllOptions copies the map entries into the request, so later changes to the caller's
            // map do not affect it.
            return GetActivityDataRequest.newBuilder().setActivityId(activityId).setFamilyId(familyId).setMethod(method).putAllOptions(options).build();
        }
    }

    /**
     * Both of its events carry the requested family id, so a listener waiting on several families
     * can match each reply or failure to its family.
     */
    @ServiceName(name = "GetBannerInfo")
    private final class BannerInfoTask extends ProtoCall<GetBannerInfoResponse> {

        private GetBannerInfoRequest request;

        public BannerInfoTask(GetBannerInfoRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<GetBannerInfoResponse> createFuture() {
            return BannerServiceGrpc.newFutureStub(getChannelManager().getChannel()).getBanner(request);
        }

        @Override
        protected GetBannerInfoResponse callBlocking() {
            return BannerServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getBanner(request);
        }

        @Override
        protected void onResult(GetBannerInfoResponse response) {
            super.onResult(response);
            // Passes the response's banner list through unchanged, together with the family id
            // taken from the request rather than from the response.
            fireEvent(new BannerEvent(request.getFamilyId(), response.getBannersList()));
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            fireEvent(new BannerEvent(request.getFamilyId(), error));
        }
    }

    /**
     * Its event carries only the response's parameters map. Neither that event nor the error
     * variant names the activity or the family, so a listener cannot tell which request an event
     * answers from the event alone.
     */
    @ServiceName(name = "GetActivityData")
    private final class ActivityDataTask extends ProtoCall<GetActivityDataResponse> {

        private GetActivityDataRequest request;

        public ActivityDataTask(GetActivityDataRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<GetActivityDataResponse> createFuture() {
            return BannerServiceGrpc.newFutureStub(getChannelManager().getChannel()).getActivityData(request);
        }

        @Override
        protected GetActivityDataResponse callBlocking() {
            return BannerServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getActivityData(request);
        }

        @Override
        protected void onResult(GetActivityDataResponse response) {
            super.onResult(response);
            fireEvent(new ExtraMapEvent(response.getParametersMap()));
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            fireEvent(new ExtraMapEvent(error));
        }
    }

    public BannerService(ServiceManager hub) {
        super(hub);
    }

    /**
     * Returns at once with no value; the banners arrive as a BannerEvent.
     */
    public final void getBannerInfo(String fid) {
        new BannerInfoTask(Requests.newBannerInfoRequest(fid)).execute(false);
    }

    /**
     * The params map's entries are copied into the request when it is built, and the reply arrives
     * as an ExtraMapEvent.
     */
    public final void getActivityData(String activityId, String familyId, String method, Map<String, String> params) {
        new ActivityDataTask(Requests.newActivityDataRequest(activityId, familyId, method, params)).execute(false);
    }
}
