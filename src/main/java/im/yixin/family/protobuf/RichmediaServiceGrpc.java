/*
 * Client and server bindings for three unary gRPC calls on
 * im.yixin.family.protobuf.RichmediaService: AddPicMovie, GetPicMovieModel and GetPicMovieMusic.
 * Each call has one static method descriptor, shared by the blocking, future and async stubs when
 * they issue requests. On the server, a subclass of RichmediaServiceImplBase overrides the calls
 * it supports. Its bindService wraps the subclass in one MethodHandlers per call, and an integer
 * id selects which overridden method receives each request. The order of ids in bindService and
 * the cases in MethodHandlers.invoke must match, or requests reach the wrong method or fail.
 */
package im.yixin.family.protobuf;

import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

public class RichmediaServiceGrpc {
    public static final String SERVICE_NAME = "im.yixin.family.protobuf.RichmediaService";
    /**
     * Each descriptor pairs the full name "RichmediaService/<Method>" with protobuf-lite
     * marshallers. These marshallers use the message's default instance to parse incoming bytes,
     * so request and response types must match on both ends.
     */
    public static final MethodDescriptor<Richmedia.AddPicMovieRequest, Richmedia.AddPicMovieResponse> METHOD_ADD_PIC_MOVIE = MethodDescriptor.create(MethodDescriptor.MethodType.UNARY, MethodDescriptor.generateFullMethodName("im.yixin.family.protobuf.RichmediaService", "AddPicMovie"), ProtoLiteUtils.marshaller(Richmedia.AddPicMovieRequest.getDefaultInstance()), ProtoLiteUtils.marshaller(Richmedia.AddPicMovieResponse.getDefaultInstance()));
    public static final MethodDescriptor<Richmedia.GetPicMovieModelRequest, Richmedia.GetPicMovieModelResponse> METHOD_GET_PIC_MOVIE_MODEL = MethodDescriptor.create(MethodDescriptor.MethodType.UNARY, MethodDescriptor.generateFullMethodName("im.yixin.family.protobuf.RichmediaService", "GetPicMovieModel"), ProtoLiteUtils.marshaller(Richmedia.GetPicMovieModelRequest.getDefaultInstance()), ProtoLiteUtils.marshaller(Richmedia.GetPicMovieModelResponse.getDefaultInstance()));
    public static final MethodDescriptor<Richmedia.GetPicMovieMusicRequest, Richmedia.GetPicMovieMusicResponse> METHOD_GET_PIC_MOVIE_MUSIC = MethodDescriptor.create(MethodDescriptor.MethodType.UNARY, MethodDescriptor.generateFullMethodName("im.yixin.family.protobuf.RichmediaService", "GetPicMovieMusic"), ProtoLiteUtils.marshaller(Richmedia.GetPicMovieMusicRequest.getDefaultInstance()), ProtoLiteUtils.marshaller(Richmedia.GetPicMovieMusicResponse.getDefaultInstance()));
    /**
     * These numbers match the literals 0, 1 and 2 used in bindService and in the switch cases of
     * MethodHandlers.invoke. Renumbering one place without the others sends calls to the wrong
     * handler.
     */
    private static final int METHODID_ADD_PIC_MOVIE = 0;
    private static final int METHODID_GET_PIC_MOVIE_MODEL = 1;
    private static final int METHODID_GET_PIC_MOVIE_MUSIC = 2;

    private RichmediaServiceGrpc() {
    }

    public static RichmediaServiceStub newStub(Channel channel) {
        return new RichmediaServiceStub(channel);
    }

    public static RichmediaServiceBlockingStub newBlockingStub(Channel channel) {
        return new RichmediaServiceBlockingStub(channel);
    }

    public static RichmediaServiceFutureStub newFutureStub(Channel channel) {
        return new RichmediaServiceFutureStub(channel);
    }

    public static ServiceDescriptor getServiceDescriptor() {
        // Creates a new descriptor on each call, listing all three methods. bindService builds on
        // it, and every method added there must appear here.
        return new ServiceDescriptor(SERVICE_NAME, METHOD_ADD_PIC_MOVIE, METHOD_GET_PIC_MOVIE_MODEL, METHOD_GET_PIC_MOVIE_MUSIC);
    }

    public static abstract class RichmediaServiceImplBase implements BindableService {
        /**
         * Each default body replies with an UNIMPLEMENTED status. A server only needs to override
         * the calls it actually serves, and the rest fail cleanly for the client.
         */
        public void addPicMovie(Richmedia.AddPicMovieRequest request, StreamObserver<Richmedia.AddPicMovieResponse> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(RichmediaServiceGrpc.METHOD_ADD_PIC_MOVIE, responseObserver);
        }

        public void getPicMovieModel(Richmedia.GetPicMovieModelRequest request, StreamObserver<Richmedia.GetPicMovieModelResponse> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MODEL, responseObserver);
        }

        public void getPicMovieMusic(Richmedia.GetPicMovieMusicRequest request, StreamObserver<Richmedia.GetPicMovieMusicResponse> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MUSIC, responseObserver);
        }

        public ServerServiceDefinition bindService() {
            // Registers the three calls in order with ids 0, 1 and 2. For example, a
            // GetPicMovieMusic request reaches a handler with methodId 2, and invoke then
            // dispatches it to getPicMovieMusic.
            return ServerServiceDefinition.builder(RichmediaServiceGrpc.getServiceDescriptor()).addMethod(RichmediaServiceGrpc.METHOD_ADD_PIC_MOVIE, ServerCalls.asyncUnaryCall(new MethodHandlers<>(this, 0))).addMethod(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MODEL, ServerCalls.asyncUnaryCall(new MethodHandlers<>(this, 1))).addMethod(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MUSIC, ServerCalls.asyncUnaryCall(new MethodHandlers<>(this, 2))).build();
        }
    }

    private static class MethodHandlers<Req, Resp> implements ServerCalls.BidiStreamingMethod<Req, Resp>, ServerCalls.ClientStreamingMethod<Req, Resp>, ServerCalls.ServerStreamingMethod<Req, Resp>, ServerCalls.UnaryMethod<Req, Resp> {
        private final RichmediaServiceImplBase serviceImpl;
        private final int methodId;

        public MethodHandlers(RichmediaServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * Dispatches on the id fixed at bind time and casts the type-erased request and observer
         * to that call's Richmedia types. The casts hold only because bindService pairs each id
         * with its own descriptor.
         */
        public void invoke(Req request, StreamObserver<Resp> responseObserver) {
            switch (this.methodId) {
                case 0:
                    this.serviceImpl.addPicMovie((Richmedia.AddPicMovieRequest) request, (StreamObserver<Richmedia.AddPicMovieResponse>) responseObserver);
                    return;
                case 1:
                    this.serviceImpl.getPicMovieModel((Richmedia.GetPicMovieModelRequest) request, (StreamObserver<Richmedia.GetPicMovieModelResponse>) responseObserver);
                    return;
                case 2:
                    this.serviceImpl.getPicMovieMusic((Richmedia.GetPicMovieMusicRequest) request, (StreamObserver<Richmedia.GetPicMovieMusicResponse>) responseObserver);
                    return;
                default:
                    // Reached only if a handler is built with an id outside 0 to 2.
                    throw new AssertionError();
            }
        }

        /**
         * The streaming entry point. No streaming call exists on this service, so every id throws
         * here.
         */
        public StreamObserver<Req> invoke(StreamObserver<Resp> streamObserver) {
            switch (this.methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * A client stub that waits for each reply before returning.
     */
    public static final class RichmediaServiceBlockingStub extends AbstractStub<RichmediaServiceBlockingStub> {
        private RichmediaServiceBlockingStub(Channel channel) {
            super(channel);
        }

        private RichmediaServiceBlockingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this to produce a copy with new call options, such as a deadline. The
         * stub it was made from keeps its own options.
         */
        protected RichmediaServiceBlockingStub build(Channel channel, CallOptions callOptions) {
            return new RichmediaServiceBlockingStub(channel, callOptions);
        }

        public Richmedia.AddPicMovieResponse addPicMovie(Richmedia.AddPicMovieRequest request) {
            // Blocks until the reply arrives. A non-OK status is thrown as a
            // StatusRuntimeException.
            return ClientCalls.blockingUnaryCall(getChannel(), RichmediaServiceGrpc.METHOD_ADD_PIC_MOVIE, getCallOptions(), request);
        }

        public Richmedia.GetPicMovieModelResponse getPicMovieModel(Richmedia.GetPicMovieModelRequest request) {
            return ClientCalls.blockingUnaryCall(getChannel(), RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MODEL, getCallOptions(), request);
        }

        public Richmedia.GetPicMovieMusicResponse getPicMovieMusic(Richmedia.GetPicMovieMusicRequest request) {
            return ClientCalls.blockingUnaryCall(getChannel(), RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MUSIC, getCallOptions(), request);
        }
    }

    /**
     * A client stub whose calls return immediately with a future.
     */
    public static final class RichmediaServiceFutureStub extends AbstractStub<RichmediaServiceFutureStub> {
        private RichmediaServiceFutureStub(Channel channel) {
            super(channel);
        }

        private RichmediaServiceFutureStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected RichmediaServiceFutureStub build(Channel channel, CallOptions callOptions) {
            return new RichmediaServiceFutureStub(channel, callOptions);
        }

        public ListenableFuture<Richmedia.AddPicMovieResponse> addPicMovie(Richmedia.AddPicMovieRequest request) {
            // Starts the call and returns at once. The future completes with the response, or
            // fails with the call's status.
            return ClientCalls.futureUnaryCall(getChannel().newCall(RichmediaServiceGrpc.METHOD_ADD_PIC_MOVIE, getCallOptions()), request);
        }

        public ListenableFuture<Richmedia.GetPicMovieModelResponse> getPicMovieModel(Richmedia.GetPicMovieModelRequest request) {
            return ClientCalls.futureUnaryCall(getChannel().newCall(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MODEL, getCallOptions()), request);
        }

        public ListenableFuture<Richmedia.GetPicMovieMusicResponse> getPicMovieMusic(Richmedia.GetPicMovieMusicRequest request) {
            return ClientCalls.futureUnaryCall(getChannel().newCall(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MUSIC, getCallOptions()), request);
        }
    }

    /**
     * A client stub whose calls report through a caller-supplied StreamObserver.
     */
    public static final class RichmediaServiceStub extends AbstractStub<RichmediaServiceStub> {
        private RichmediaServiceStub(Channel channel) {
            super(channel);
        }

        private RichmediaServiceStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected RichmediaServiceStub build(Channel channel, CallOptions callOptions) {
            return new RichmediaServiceStub(channel, callOptions);
        }

        public void addPicMovie(Richmedia.AddPicMovieRequest request, StreamObserver<Richmedia.AddPicMovieResponse> responseObserver) {
            // Does not block. responseObserver receives onNext then onCompleted on success, or
            // only onError on failure.
            ClientCalls.asyncUnaryCall(getChannel().newCall(RichmediaServiceGrpc.METHOD_ADD_PIC_MOVIE, getCallOptions()), request, responseObserver);
        }

        public void getPicMovieModel(Richmedia.GetPicMovieModelRequest request, StreamObserver<Richmedia.GetPicMovieModelResponse> responseObserver) {
            // Same delivery pattern as addPicMovie, using the GetPicMovieModel descriptor and
            // message types.
            ClientCalls.asyncUnaryCall(getChannel().newCall(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MODEL, getCallOptions()), request, responseObserver);
        }

        public void getPicMovieMusic(Richmedia.GetPicMovieMusicRequest request, StreamObserver<Richmedia.GetPicMovieMusicResponse> responseObserver) {
            // Same delivery pattern, using the GetPicMovieMusic descriptor.
            ClientCalls.asyncUnaryCall(getChannel().newCall(RichmediaServiceGrpc.METHOD_GET_PIC_MOVIE_MUSIC, getCallOptions()), request, responseObserver);
        }
    }
}
