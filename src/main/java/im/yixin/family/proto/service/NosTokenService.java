/*
 * Requests a batch of upload tokens for the public bucket and publishes the response or the
 * failure as a NosTokenEvent.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.proto.service.event.NosTokenEvent;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.Nos;
import im.yixin.family.protobuf.NosServiceGrpc;

public class NosTokenService extends ProtoService {

    public NosTokenService(ServiceManager serviceHub) {
        super(serviceHub);
    }

    public void fetchNosToken() {
        // The token count of 200 and the PUBLIC bucket are fixed here; callers pass no parameters.
        Nos.GetNosTokenRequest request = Nos.GetNosTokenRequest.newBuilder()
                .setBucketType(Nos.NosBucket.PUBLIC)
                .setTokenCount(200).build();
        GetNosTokenCall call = new GetNosTokenCall(request);
        call.execute(false);
    }

    @ServiceName(name = "GetNosToken")
    private class GetNosTokenCall extends ProtoCall<Nos.GetNosTokenResponse> {
        private Nos.GetNosTokenRequest request;

        public GetNosTokenCall(Nos.GetNosTokenRequest request) {
            this.request = request;
        }

        @Override
        protected boolean skipsLoginCheck() {
            // Lets tokens be fetched before login; the readiness wait still applies because
            // skipsPrepareWait keeps its default.
            return true;
        }

        @Override
        protected ListenableFuture<Nos.GetNosTokenResponse> createFuture() {
            return NosServiceGrpc.newFutureStub(getChannelManager().getChannel()).getNosToken(request);
        }

        @Override
        protected Nos.GetNosTokenResponse callBlocking() {
            return NosServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getNosToken(request);
        }

        @Override
        protected void onResult(Nos.GetNosTokenResponse response) {
            super.onResult(response);
            // Results leave this service only through events; fetchNosToken itself returns
            // nothing.
            fireEvent(new NosTokenEvent(response));
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new NosTokenEvent(t));
        }
    }
}
