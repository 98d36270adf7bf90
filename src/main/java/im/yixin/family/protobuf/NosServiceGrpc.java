/*
 * Client and server bindings for one unary gRPC call, GetNosToken, on the service
 * im.yixin.family.protobuf.NosService. A single shared method descriptor holds the full method
 * name and the protobuf-lite marshallers. The three client stubs send requests through that
 * descriptor. A server subclasses NosServiceImplBase, whose bindService routes incoming calls
 * through MethodHandlers with id 0 to getNosToken. Stubs can only be obtained from the static
 * factory methods, because their constructors are private.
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

public class NosServiceGrpc {
    public static final String SERVICE_NAME = "im.yixin.family.protobuf.NosService";
    /**
     * The full method name becomes "im.yixin.family.protobuf.NosService/GetNosToken". Each
     * marshaller parses bytes by using the message's default instance as its prototype, so client
     * and server must use the same Nos message types.
     */
    public static final MethodDescriptor<Nos.GetNosTokenRequest, Nos.GetNosTokenResponse> METHOD_GET_NOS_TOKEN = MethodDescriptor.create(MethodDescriptor.MethodType.UNARY, MethodDescriptor.generateFullMethodName("im.yixin.family.protobuf.NosService", "GetNosToken"), ProtoLiteUtils.marshaller(Nos.GetNosTokenRequest.getDefaultInstance()), ProtoLiteUtils.marshaller(Nos.GetNosTokenResponse.getDefaultInstance()));
    private static final int METHODID_GET_NOS_TOKEN = 0;

    private NosServiceGrpc() {
    }

    public static NosServiceStub newStub(Channel channel) {
        return new NosServiceStub(channel);
    }

    public static NosServiceBlockingStub newBlockingStub(Channel channel) {
        return new NosServiceBlockingStub(channel);
    }

    public static NosServiceFutureStub newFutureStub(Channel channel) {
        return new NosServiceFutureStub(channel);
    }

    /**
     * Builds a new descriptor on every call, listing the one method. bindService registers against
     * this descriptor, so it and the method added there must agree.
     */
    public static ServiceDescriptor getServiceDescriptor() {
        return new ServiceDescriptor(SERVICE_NAME, METHOD_GET_NOS_TOKEN);
    }

    public static abstract class NosServiceImplBase implements BindableService {
        /**
         * Unless a subclass overrides this, the server answers every GetNosToken call with an
         * UNIMPLEMENTED status instead of a response.
         */
        public void getNosToken(Nos.GetNosTokenRequest request, StreamObserver<Nos.GetNosTokenResponse> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(NosServiceGrpc.METHOD_GET_NOS_TOKEN, responseObserver);
        }

        public ServerServiceDefinition bindService() {
            // The 0 passed here selects the getNosToken case in MethodHandlers.invoke; any other
            // id would fall into the AssertionError branch.
            return ServerServiceDefinition.builder(NosServiceGrpc.getServiceDescriptor()).addMethod(NosServiceGrpc.METHOD_GET_NOS_TOKEN, ServerCalls.asyncUnaryCall(new MethodHandlers<>(this, 0))).build();
        }
    }

    private static class MethodHandlers<Req, Resp> implements ServerCalls.BidiStreamingMethod<Req, Resp>, ServerCalls.ClientStreamingMethod<Req, Resp>, ServerCalls.ServerStreamingMethod<Req, Resp>, ServerCalls.UnaryMethod<Req, Resp> {
        private final NosServiceImplBase serviceImpl;
        private final int methodId;

        public MethodHandlers(NosServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * The unary entry point casts the type-erased request and observer back to the Nos types.
         * This is correct only because bindService pairs id 0 with the GetNosToken descriptor.
         */
        public void invoke(Req request, StreamObserver<Resp> responseObserver) {
            switch (this.methodId) {
                case 0:
                    this.serviceImpl.getNosToken((Nos.GetNosTokenRequest) request, (StreamObserver<Nos.GetNosTokenResponse>) responseObserver);
                    return;
                default:
                    throw new AssertionError();
            }
        }

        /**
         * The streaming entry point. The service declares no streaming methods, so every id ends
         * in an AssertionError.
         */
        public StreamObserver<Req> invoke(StreamObserver<Resp> streamObserver) {
            switch (this.methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    public static final class NosServiceBlockingStub extends AbstractStub<NosServiceBlockingStub> {
        private NosServiceBlockingStub(Channel channel) {
            super(channel);
        }

        private NosServiceBlockingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this whenever call options such as a deadline are changed. Each
         * change therefore yields a new stub on the same channel, and the original is left as it
         * was.
         */
        protected NosServiceBlockingStub build(Channel channel, CallOptions callOptions) {
            return new NosServiceBlockingStub(channel, callOptions);
        }

        public Nos.GetNosTokenResponse getNosToken(Nos.GetNosTokenRequest request) {
            // Blocks the calling thread until the server replies. A failed call surfaces as a
            // StatusRuntimeException, not as a null return.
            return ClientCalls.blockingUnaryCall(getChannel(), NosServiceGrpc.METHOD_GET_NOS_TOKEN, getCallOptions(), request);
        }
    }

    public static final class NosServiceFutureStub extends AbstractStub<NosServiceFutureStub> {
        private NosServiceFutureStub(Channel channel) {
            super(channel);
        }

        private NosServiceFutureStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected NosServiceFutureStub build(Channel channel, CallOptions callOptions) {
            return new NosServiceFutureStub(channel, callOptions);
        }

        public ListenableFuture<Nos.GetNosTokenResponse> getNosToken(Nos.GetNosTokenRequest request) {
            // Returns at once. The future completes with the response, or fails with the call's
            // status.
            return ClientCalls.futureUnaryCall(getChannel().newCall(NosServiceGrpc.METHOD_GET_NOS_TOKEN, getCallOptions()), request);
        }
    }

    public static final class NosServiceStub extends AbstractStub<NosServiceStub> {
        private NosServiceStub(Channel channel) {
            super(channel);
        }

        private NosServiceStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        protected NosServiceStub build(Channel channel, CallOptions callOptions) {
            return new NosServiceStub(channel, callOptions);
        }

        public void getNosToken(Nos.GetNosTokenRequest request, StreamObserver<Nos.GetNosTokenResponse> responseObserver) {
            // Results arrive on responseObserver: onNext then onCompleted on success, or onError
            // alone on failure.
            ClientCalls.asyncUnaryCall(getChannel().newCall(NosServiceGrpc.METHOD_GET_NOS_TOKEN, getCallOptions()), request, responseObserver);
        }
    }
}
