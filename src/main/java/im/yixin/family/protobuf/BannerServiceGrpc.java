/*
 * Connects the two unary calls of the BannerService gRPC service, GetBanner and GetActivityData,
 * to Java on both the client and the server side. Each call has a static MethodDescriptor holding
 * its full name and protobuf-lite marshallers. The three client stubs pass those descriptors to
 * the grpc-java ClientCalls helpers, which send a request and hand back the answer through an
 * observer, by blocking, or as a ListenableFuture. On the server, a subclass of
 * BannerServiceImplBase overrides the handlers, and bindService routes each incoming call through
 * a MethodHandlers instance whose integer id picks the handler. The descriptors, the METHODID
 * constants, the switch in MethodHandlers and getServiceDescriptor must all name the same two
 * methods.
 */
package im.yixin.family.protobuf;

import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

public class BannerServiceGrpc {

    /**
     * Private, so the class is only reached through its static members and nested types.
     */
    private BannerServiceGrpc() {
    }

    /**
     * Both descriptors below build their paths from their own copy of this literal rather than
     * from SERVICE_NAME, so renaming the service means changing all three; generateFullMethodName
     * joins service and method with a slash, giving
     * im.yixin.family.protobuf.BannerService/GetBanner.
     */
    public static final String SERVICE_NAME = "im.yixin.family.protobuf.BannerService";

    // Static method descriptors that strictly reflect the proto.
    public static final MethodDescriptor<Banner.GetBannerInfoRequest,
            Banner.GetBannerInfoResponse> METHOD_GET_BANNER =
            MethodDescriptor.create(MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "im.yixin.family.protobuf.BannerService", "GetBanner"),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Banner.GetBannerInfoRequest.getDefaultInstance()),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Banner.GetBannerInfoResponse.getDefaultInstance()));
    /**
     * Same shape as METHOD_GET_BANNER: UNARY type, full name ending in /GetActivityData, and
     * marshallers that use each message's default instance as the prototype to parse incoming
     * bytes.
     */
    public static final MethodDescriptor<Banner.GetActivityDataRequest,
            Banner.GetActivityDataResponse> METHOD_GET_ACTIVITY_DATA =
            MethodDescriptor.create(MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "im.yixin.family.protobuf.BannerService", "GetActivityData"),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Banner.GetActivityDataRequest.getDefaultInstance()),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Banner.GetActivityDataResponse.getDefaultInstance()));

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static BannerServiceStub newStub(io.grpc.Channel channel) {
        // Each new stub starts with default CallOptions; AbstractStub methods such as withDeadline
        // return a copy made through build, leaving this one unchanged.
        return new BannerServiceStub(channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static BannerServiceBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        // Each call on this stub holds the calling thread until the server answers or the call
        // fails.
        return new BannerServiceBlockingStub(channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static BannerServiceFutureStub newFutureStub(
            io.grpc.Channel channel) {
        // The future completes with the single response or fails with the call's error status.
        return new BannerServiceFutureStub(channel);
    }

    /**
     * Server base class: each handler answers with an UNIMPLEMENTED status until a subclass
     * overrides it, and bindService turns the instance into a definition that a gRPC server can
     * register.
     */
    public static abstract class BannerServiceImplBase implements io.grpc.BindableService {

        /**
         * <pre>
         * 获取banner数据
         * </pre>
         */
        public void getBanner(Banner.GetBannerInfoRequest request,
                              io.grpc.stub.StreamObserver<Banner.GetBannerInfoResponse> responseObserver) {
            // Default body: reports UNIMPLEMENTED to the observer through onError, so a client of
            // a server that never overrides this gets an error status instead of waiting.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_BANNER, responseObserver);
        }

        /**
         * <pre>
         * 获取activity数据
         * </pre>
         */
        public void getActivityData(Banner.GetActivityDataRequest request,
                                    io.grpc.stub.StreamObserver<Banner.GetActivityDataResponse> responseObserver) {
            // Same UNIMPLEMENTED default as getBanner, keyed to the activity-data descriptor.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_ACTIVITY_DATA, responseObserver);
        }

        @Override
        public io.grpc.ServerServiceDefinition bindService() {
            // Starts from getServiceDescriptor, so every method listed there needs a matching
            // addMethod; the grpc-java builder rejects a definition whose added methods and
            // descriptor differ. Each handler gets this instance and a METHODID, which
            // MethodHandlers.invoke later uses to pick the override.
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            METHOD_GET_BANNER,
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Banner.GetBannerInfoRequest,
                                            Banner.GetBannerInfoResponse>(
                                            this, METHODID_GET_BANNER)))
                    .addMethod(
                            METHOD_GET_ACTIVITY_DATA,
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Banner.GetActivityDataRequest,
                                            Banner.GetActivityDataResponse>(
                                            this, METHODID_GET_ACTIVITY_DATA)))
                    .build();
        }
    }

    /**
     * Async client stub: each call returns at once, and the response or error arrives later on the
     * given StreamObserver.
     */
    public static final class BannerServiceStub extends io.grpc.stub.AbstractStub<BannerServiceStub> {
        private BannerServiceStub(io.grpc.Channel channel) {
            super(channel);
        }

        /**
         * Used only by build, so that a copy can carry changed CallOptions over the same channel.
         */
        private BannerServiceStub(io.grpc.Channel channel,
                                  io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this whenever a with-method needs a stub with new options; it must
         * return this same stub type.
         */
        @Override
        protected BannerServiceStub build(io.grpc.Channel channel,
                                          io.grpc.CallOptions callOptions) {
            return new BannerServiceStub(channel, callOptions);
        }

        /**
         * <pre>
         * 获取banner数据
         * </pre>
         */
        public void getBanner(Banner.GetBannerInfoRequest request,
                              io.grpc.stub.StreamObserver<Banner.GetBannerInfoResponse> responseObserver) {
            // newCall creates a fresh ClientCall with this stub's options each time;
            // asyncUnaryCall sends the one request, then delivers one onNext followed by
            // onCompleted, or a single onError, to the observer.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_GET_BANNER, getCallOptions()), request, responseObserver);
        }

        /**
         * <pre>
         * 获取activity数据
         * </pre>
         */
        public void getActivityData(Banner.GetActivityDataRequest request,
                                    io.grpc.stub.StreamObserver<Banner.GetActivityDataResponse> responseObserver) {
            // Same pattern as getBanner, using the activity-data descriptor.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_GET_ACTIVITY_DATA, getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking client stub: each call returns the response or throws a StatusRuntimeException
     * holding the failure status.
     */
    public static final class BannerServiceBlockingStub extends io.grpc.stub.AbstractStub<BannerServiceBlockingStub> {
        private BannerServiceBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private BannerServiceBlockingStub(io.grpc.Channel channel,
                                          io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected BannerServiceBlockingStub build(io.grpc.Channel channel,
                                                  io.grpc.CallOptions callOptions) {
            return new BannerServiceBlockingStub(channel, callOptions);
        }

        /**
         * <pre>
         * 获取banner数据
         * </pre>
         */
        public Banner.GetBannerInfoResponse getBanner(Banner.GetBannerInfoRequest request) {
            // blockingUnaryCall takes the channel and descriptor and creates the call itself,
            // unlike the async and future stubs, which call newCall first.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_GET_BANNER, getCallOptions(), request);
        }

        /**
         * <pre>
         * 获取activity数据
         * </pre>
         */
        public Banner.GetActivityDataResponse getActivityData(Banner.GetActivityDataRequest request) {
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_GET_ACTIVITY_DATA, getCallOptions(), request);
        }
    }

    /**
     * Future-based client stub for callers that want to chain or wait on results with Guava's
     * ListenableFuture.
     */
    public static final class BannerServiceFutureStub extends io.grpc.stub.AbstractStub<BannerServiceFutureStub> {
        private BannerServiceFutureStub(io.grpc.Channel channel) {
            super(channel);
        }

        private BannerServiceFutureStub(io.grpc.Channel channel,
                                        io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected BannerServiceFutureStub build(io.grpc.Channel channel,
                                                io.grpc.CallOptions callOptions) {
            return new BannerServiceFutureStub(channel, callOptions);
        }

        /**
         * <pre>
         * 获取banner数据
         * </pre>
         */
        public com.google.common.util.concurrent.ListenableFuture<Banner.GetBannerInfoResponse> getBanner(
                Banner.GetBannerInfoRequest request) {
            // Returns before the server answers; cancelling the returned future cancels the
            // underlying call.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_GET_BANNER, getCallOptions()), request);
        }

        /**
         * <pre>
         * 获取activity数据
         * </pre>
         */
        public com.google.common.util.concurrent.ListenableFuture<Banner.GetActivityDataResponse> getActivityData(
                Banner.GetActivityDataRequest request) {
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_GET_ACTIVITY_DATA, getCallOptions()), request);
        }
    }

    /**
     * Ids that MethodHandlers switches on and bindService pairs with descriptors; adding a method
     * means a new id, a new case and a new addMethod, all kept in step.
     */
    private static final int METHODID_GET_BANNER = 0;
    private static final int METHODID_GET_ACTIVITY_DATA = 1;

    /**
     * One adapter type for all four call shapes; grpc-java calls it only through the interface of
     * the registered call type, which for these two methods is UnaryMethod because bindService
     * wraps each in asyncUnaryCall.
     */
    private static class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final BannerServiceImplBase serviceImpl;
        private final int methodId;

        public MethodHandlers(BannerServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // The unchecked casts hold because bindService pairs each id with the descriptor whose
            // request and response types match the case; for example id 0 only ever arrives with
            // GetBannerInfoRequest.
            switch (methodId) {
                case METHODID_GET_BANNER:
                    serviceImpl.getBanner((Banner.GetBannerInfoRequest) request,
                            (io.grpc.stub.StreamObserver<Banner.GetBannerInfoResponse>) responseObserver);
                    break;
                case METHODID_GET_ACTIVITY_DATA:
                    serviceImpl.getActivityData((Banner.GetActivityDataRequest) request,
                            (io.grpc.stub.StreamObserver<Banner.GetActivityDataResponse>) responseObserver);
                    break;
                // Reached only if an id outside the two constants is registered.
                default:
                    throw new AssertionError();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            // The service has no streaming methods, so this streaming entry point has only a
            // default branch and throws for every id.
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Builds a new descriptor object on each call, naming the service and both methods;
     * bindService uses it as the template that the added methods must match.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        return new io.grpc.ServiceDescriptor(SERVICE_NAME, METHOD_GET_BANNER,
                METHOD_GET_ACTIVITY_DATA);
    }
}
