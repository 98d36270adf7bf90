/*
 * Sends three picture-movie requests over gRPC: the list of movie models, the list of movie music,
 * and adding a movie to a family. Each public method builds a protobuf request and passes it to a
 * ProtoCall subclass, which sends it with execute(false). The call sends through either a future
 * stub or a blocking stub, built on the channel manager's current channel. The outcome reaches
 * callers only as an event. onResult wraps the response data and onError wraps the throwable in
 * the same result type, so each request has one event class for both success and failure.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.proto.service.media.ElementInfoListResult;
import im.yixin.family.proto.service.media.ModelInfoListResult;
import im.yixin.family.proto.service.media.ShortUrlResult;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.protobuf.RichmediaServiceGrpc;

import java.util.List;

public class PicMovieService extends ProtoService {

    public PicMovieService(ServiceManager mgr) {
        super(mgr);
    }

    public final void fetchMovieModels() {
        // The request carries no fields, so nothing from the caller narrows which models come
        // back.
        Richmedia.GetPicMovieModelRequest request = Richmedia.GetPicMovieModelRequest.newBuilder()
                .build();

        new GetMovieModelCall(request).execute(false);
    }

    public final void fetchMovieMusic() {
        Richmedia.GetPicMovieMusicRequest request = Richmedia.GetPicMovieMusicRequest.newBuilder()
                .build();

        new GetMovieMusicCall(request).execute(false);
    }

    /**
     * The three arguments are copied into the request as given; generated protobuf setters throw a
     * NullPointerException on a null string, so familyId and content must be non-null here, before
     * any call is created.
     */
    public final void addPicMovie(String familyId, long modelId, String content) {
        Richmedia.AddPicMovieRequest request = Richmedia.AddPicMovieRequest.newBuilder()
                .setFamilyId(familyId)
                .setModelId(modelId)
                .setContent(content)
                .build();

        new AddPicMovieCall(request).execute(false);
    }


    @ServiceName(name = "GetMovieModelCall")
    private class GetMovieModelCall extends ProtoCall<Richmedia.GetPicMovieModelResponse> {
        /**
         * Kept on the call so that createFuture and callBlocking send the same request, whichever
         * path ProtoCall chooses.
         */
        private Richmedia.GetPicMovieModelRequest request;

        public GetMovieModelCall(Richmedia.GetPicMovieModelRequest request) {
            super();
            this.request = request;
        }

        @Override
        protected ListenableFuture<Richmedia.GetPicMovieModelResponse> createFuture() {
            // A new stub is built from getChannel() on every send, so the stub always uses
            // whatever channel the channel manager returns at that moment.
            return RichmediaServiceGrpc.newFutureStub(getChannelManager().getChannel()).getPicMovieModel(request);
        }

        @Override
        protected Richmedia.GetPicMovieModelResponse callBlocking() {
            return RichmediaServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getPicMovieModel(request);
        }

        // onResult is called for the responses which are returned from the remote server.
        @Override
        protected void onResult(Richmedia.GetPicMovieModelResponse response) {
            super.onResult(response);

            // A repeated protobuf field returns an empty list rather than null when the server
            // sent no models, so listeners get an empty ModelInfoListResult rather than no event.
            List<Richmedia.ModelInfo> models = response.getModelsList();
            fireEvent(new ModelInfoListResult(models));

        }

        @Override
        protected void onError(Throwable caused) {
            super.onError(caused);

            // Failures use the Throwable constructor of the same result type, so a listener for
            // ModelInfoListResult sees both outcomes and must check which one it got.
            fireEvent(new ModelInfoListResult(caused));
        }
    }

    @ServiceName(name = "GetMovieMusicCall")
    private final class GetMovieMusicCall extends ProtoCall<Richmedia.GetPicMovieMusicResponse> {
        private Richmedia.GetPicMovieMusicRequest request;

        public GetMovieMusicCall(Richmedia.GetPicMovieMusicRequest request) {
            super();
            this.request = request;
        }

        @Override
        protected ListenableFuture<Richmedia.GetPicMovieMusicResponse> createFuture() {
            return RichmediaServiceGrpc.newFutureStub(getChannelManager().getChannel()).getPicMovieMusic(request);
        }

        @Override
        protected Richmedia.GetPicMovieMusicResponse callBlocking() {
            return RichmediaServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getPicMovieMusic(request);
        }

        // onResult is called for the responses which are returned from the remote server.
        @Override
        protected void onResult(Richmedia.GetPicMovieMusicResponse response) {
            super.onResult(response);

            // The elements list is passed on unfiltered, as the music choices.
            List<Richmedia.ElementInfo> musics = response.getElementsList();
            fireEvent(new ElementInfoListResult(musics));

        }

        @Override
        protected void onError(Throwable caused) {
            super.onError(caused);

            fireEvent(new ElementInfoListResult(caused));
        }
    }

    @ServiceName(name = "AddPicMovieCall")
    private final class AddPicMovieCall extends ProtoCall<Richmedia.AddPicMovieResponse> {
        private Richmedia.AddPicMovieRequest request;

        public AddPicMovieCall(Richmedia.AddPicMovieRequest request) {
            super();
            this.request = request;
        }

        @Override
        protected ListenableFuture<Richmedia.AddPicMovieResponse> createFuture() {
            return RichmediaServiceGrpc.newFutureStub(getChannelManager().getChannel()).addPicMovie(request);
        }

        @Override
        protected Richmedia.AddPicMovieResponse callBlocking() {
            return RichmediaServiceGrpc.newBlockingStub(getChannelManager().getChannel()).addPicMovie(request);
        }

        // onResult is called for the responses which are returned from the remote server.
        @Override
        protected void onResult(Richmedia.AddPicMovieResponse response) {
            super.onResult(response);

            // The new movie's id and URL come from one response and travel together in a single
            // ShortUrlResult.
            long movieId = response.getMovieId();
            String url = response.getMovieUrl();
            fireEvent(new ShortUrlResult(movieId, url));

        }

        @Override
        protected void onError(Throwable caused) {
            super.onError(caused);

            // On failure there is no id or URL, so only the cause is carried.
            fireEvent(new ShortUrlResult(caused));
        }
    }

}
