/*
 * Connects the two unary calls of the ExtensionService gRPC service, GetShortUrl and
 * GetPushTokenType, to Java for clients and servers. Two static MethodDescriptors fix each call's
 * full name and its protobuf-lite marshallers. Clients pick an async, blocking or future stub, and
 * each stub method hands its descriptor and options to a grpc-java ClientCalls helper. Servers
 * subclass ExtensionServiceImplBase, and bindService registers both methods with MethodHandlers,
 * whose id selects the override to run. The METHODID values, the descriptors, the dispatch switch
 * and getServiceDescriptor have to stay in agreement.
 */
package im.yixin.family.protobuf;

import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

public class ExtensionServiceGrpc {

    /**
     * Private, so no instance is ever made; everything is reached statically.
     */
    private ExtensionServiceGrpc() {
    }

    /**
     * The descriptors below repeat this name as a literal instead of reading SERVICE_NAME, so a
     * rename must touch all three; the resulting full name looks like
     * im.yixin.family.protobuf.ExtensionService/GetShortUrl.
     */
    public static final String SERVICE_NAME = "im.yixin.family.protobuf.ExtensionService";

    // Static method descriptors that strictly reflect the proto.
    public static final MethodDescriptor<Extension.GetShortUrlRequest,
            Extension.GetShortUrlResponse> METHOD_GET_SHORT_URL =
            MethodDescriptor.create(MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "im.yixin.family.protobuf.ExtensionService", "GetShortUrl"),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Extension.GetShortUrlRequest.getDefaultInstance()),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Extension.GetShortUrlResponse.getDefaultInstance()));
    /**
     * Built the same way as METHOD_GET_SHORT_URL: a UNARY descriptor whose path ends in
     * /GetPushTokenType, with marshallers that parse bytes against each message's default
     * instance.
     */
    public static final MethodDescriptor<Extension.GetPushTokenTypeRequest,
            Extension.GetPushTokenTypeResponse> METHOD_GET_PUSH_TOKEN_TYPE =
            MethodDescriptor.create(MethodDescriptor.MethodType.UNARY,
                    MethodDescriptor.generateFullMethodName(
                            "im.yixin.family.protobuf.ExtensionService", "GetPushTokenType"),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Extension.GetPushTokenTypeRequest.getDefaultInstance()),
                    io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                            Extension.GetPushTokenTypeResponse.getDefaultInstance()));

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static ExtensionServiceStub newStub(io.grpc.Channel channel) {
        // The stub begins with default CallOptions; with-methods from AbstractStub yield modified
        // copies through build and leave the original alone.
        return new ExtensionServiceStub(channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static ExtensionServiceBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        // A call on this stub does not return until the server replies or the call ends in error.
        return new ExtensionServiceBlockingStub(channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static ExtensionServiceFutureStub newFutureStub(
            io.grpc.Channel channel) {
        // Each returned future finishes with the one response or with the call's failure status.
        return new ExtensionServiceFutureStub(channel);
    }

    /**
     * Base class for a server: every handler replies UNIMPLEMENTED unless overridden, and
     * bindService packs the instance into a ServerServiceDefinition for registration.
     */
    public static abstract class ExtensionServiceImplBase implements io.grpc.BindableService {

        /**
         * <pre>
         * 获取短链接
         * </pre>
         */
        public void getShortUrl(Extension.GetShortUrlRequest request,
                                io.grpc.stub.StreamObserver<Extension.GetShortUrlResponse> responseObserver) {
            // Default behaviour: signals UNIMPLEMENTED through onError on the observer, so the
            // client receives an error status rather than no reply.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_SHORT_URL, responseObserver);
        }

        /**
         * <pre>
         * 获取推送类型
         * </pre>
         */
        public void getPushTokenType(Extension.GetPushTokenTypeRequest request,
                                     io.grpc.stub.StreamObserver<Extension.GetPushTokenTypeResponse> responseObserver) {
            // The same UNIMPLEMENTED default, tied to the push-token-type descriptor.
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_PUSH_TOKEN_TYPE, responseObserver);
        }

        @Override
        public io.grpc.ServerServiceDefinition bindService() {
            // The builder is seeded with getServiceDescriptor, and grpc-java refuses to build if
            // the added methods differ from the ones listed there. Each MethodHandlers receives
            // this instance plus a METHODID that later decides which override handles the call.
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            METHOD_GET_SHORT_URL,
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Extension.GetShortUrlRequest,
                                            Extension.GetShortUrlResponse>(
                                            this, METHODID_GET_SHORT_URL)))
                    .addMethod(
                            METHOD_GET_PUSH_TOKEN_TYPE,
                            ServerCalls.asyncUnaryCall(
                                    new MethodHandlers<
                                            Extension.GetPushTokenTypeRequest,
                                            Extension.GetPushTokenTypeResponse>(
                                            this, METHODID_GET_PUSH_TOKEN_TYPE)))
                    .build();
        }
    }

    /**
     * Asynchronous client stub: calls return immediately, and the outcome is delivered to the
     * supplied StreamObserver.
     */
    public static final class ExtensionServiceStub extends io.grpc.stub.AbstractStub<ExtensionServiceStub> {
        private ExtensionServiceStub(io.grpc.Channel channel) {
            super(channel);
        }

        /**
         * Reached only from build, to give a copy new CallOptions on the same channel.
         */
        private ExtensionServiceStub(io.grpc.Channel channel,
                                     io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Invoked by AbstractStub whenever a with-method needs a stub carrying altered options; it
         * has to return this exact stub type.
         */
        @Override
        protected ExtensionServiceStub build(io.grpc.Channel channel,
                                             io.grpc.CallOptions callOptions) {
            return new ExtensionServiceStub(channel, callOptions);
        }

        /**
         * <pre>
         * 获取短链接
         * </pre>
         */
        public void getShortUrl(Extension.GetShortUrlRequest request,
                                io.grpc.stub.StreamObserver<Extension.GetShortUrlResponse> responseObserver) {
            // A new ClientCall is made per invocation from the channel and this stub's options;
            // asyncUnaryCall sends the single request and then reports either one onNext plus
            // onCompleted, or one onError, to the observer.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_GET_SHORT_URL, getCallOptions()), request, responseObserver);
        }

        /**
         * <pre>
         * 获取推送类型
         * </pre>
         */
        public void getPushTokenType(Extension.GetPushTokenTypeRequest request,
                                     io.grpc.stub.StreamObserver<Extension.GetPushTokenTypeResponse> responseObserver) {
            // Mirrors getShortUrl with the push-token-type descriptor.
            ClientCalls.asyncUnaryCall(
                    getChannel().newCall(METHOD_GET_PUSH_TOKEN_TYPE, getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking client stub: the result comes back as the return value, and a failed call throws
     * StatusRuntimeException with its status.
     */
    public static final class ExtensionServiceBlockingStub extends io.grpc.stub.AbstractStub<ExtensionServiceBlockingStub> {
        private ExtensionServiceBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private ExtensionServiceBlockingStub(io.grpc.Channel channel,
                                             io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Recreates this blocking stub with fresh CallOptions when AbstractStub asks for a copy.
         */
        @Override
        protected ExtensionServiceBlockingStub build(io.grpc.Channel channel,
                                                     io.grpc.CallOptions callOptions) {
            return new ExtensionServiceBlockingStub(channel, callOptions);
        }

        /**
         * <pre>
         * 获取短链接
         * </pre>
         */
        public Extension.GetShortUrlResponse getShortUrl(Extension.GetShortUrlRequest request) {
            // blockingUnaryCall receives the channel and descriptor and opens the call internally,
            // whereas the other two stubs open it with newCall themselves.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_GET_SHORT_URL, getCallOptions(), request);
        }

        /**
         * <pre>
         * 获取推送类型
         * </pre>
         */
        public Extension.GetPushTokenTypeResponse getPushTokenType(Extension.GetPushTokenTypeRequest request) {
            // Mirrors getShortUrl with the push-token-type descriptor, and waits in the same way.
            return ClientCalls.blockingUnaryCall(
                    getChannel(), METHOD_GET_PUSH_TOKEN_TYPE, getCallOptions(), request);
        }
    }

    /**
     * Client stub returning Guava ListenableFutures, for callers that prefer to attach callbacks
     * or wait later.
     */
    public static final class ExtensionServiceFutureStub extends io.grpc.stub.AbstractStub<ExtensionServiceFutureStub> {
        private ExtensionServiceFutureStub(io.grpc.Channel channel) {
            super(channel);
        }

        private ExtensionServiceFutureStub(io.grpc.Channel channel,
                                           io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Recreates this future stub with fresh CallOptions when AbstractStub asks for a copy.
         */
        @Override
        protected ExtensionServiceFutureStub build(io.grpc.Channel channel,
                                                   io.grpc.CallOptions callOptions) {
            return new ExtensionServiceFutureStub(channel, callOptions);
        }

        /**
         * <pre>
         * 获取短链接
         * </pre>
         */
        public com.google.common.util.concurrent.ListenableFuture<Extension.GetShortUrlResponse> getShortUrl(
                Extension.GetShortUrlRequest request) {
            // Hands back the future before any reply; cancelling that future also cancels the RPC.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_GET_SHORT_URL, getCallOptions()), request);
        }

        /**
         * <pre>
         * 获取推送类型
         * </pre>
         */
        public com.google.common.util.concurrent.ListenableFuture<Extension.GetPushTokenTypeResponse> getPushTokenType(
                Extension.GetPushTokenTypeRequest request) {
            // Mirrors getShortUrl with the push-token-type descriptor.
            return ClientCalls.futureUnaryCall(
                    getChannel().newCall(METHOD_GET_PUSH_TOKEN_TYPE, getCallOptions()), request);
        }
    }

    /**
     * Ids read by the MethodHandlers switch and assigned in bindService; a new method needs its
     * own id, case and addMethod together, or calls reach the wrong handler or none.
     */
    private static final int METHODID_GET_SHORT_URL = 0;
    private static final int METHODID_GET_PUSH_TOKEN_TYPE = 1;

    /**
     * A single adapter implementing every call shape; grpc-java uses it only via UnaryMethod here,
     * since bindService wraps both methods in asyncUnaryCall.
     */
    private static class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final ExtensionServiceImplBase serviceImpl;
        private final int methodId;

        public MethodHandlers(ExtensionServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * The unchecked casts are correct as long as bindService pairs each id with the descriptor
         * of the matching types; id 1, for instance, arrives only with GetPushTokenTypeRequest.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                case METHODID_GET_SHORT_URL:
                    serviceImpl.getShortUrl((Extension.GetShortUrlRequest) request,
                            (io.grpc.stub.StreamObserver<Extension.GetShortUrlResponse>) responseObserver);
                    break;
                case METHODID_GET_PUSH_TOKEN_TYPE:
                    serviceImpl.getPushTokenType((Extension.GetPushTokenTypeRequest) request,
                            (io.grpc.stub.StreamObserver<Extension.GetPushTokenTypeResponse>) responseObserver);
                    break;
                // Only reachable if some id other than the two constants were registered.
                default:
                    throw new AssertionError();
            }
        }

        /**
         * No streaming method is declared, so this streaming entry point has no cases and throws
         * for any id.
         */
        @Override
        @SuppressWarnings("unchecked")
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Returns a fresh descriptor object per call, listing the service name and both methods;
     * bindService checks its added methods against it.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        return new io.grpc.ServiceDescriptor(SERVICE_NAME, METHOD_GET_SHORT_URL,
                METHOD_GET_PUSH_TOKEN_TYPE);
    }
}
