/*
 * Defines the client and server bindings for a remote sync service with nine unary calls, each
 * pairing a Sync request message with its response message. Static MethodDescriptor constants hold
 * each call's wire name and lite-protobuf marshallers, and both sides share them. Clients pick one
 * of three stubs over a Channel (callback, blocking or future style), and each stub method opens a
 * call from the matching descriptor with the stub's current CallOptions. Servers subclass
 * SyncServiceImplBase. Its bindService pairs every descriptor with a MethodHandlers tagged by an
 * integer id, and that handler's switch routes each incoming request to the matching overridden
 * method.
 */
package im.yixin.family.protobuf;

import io.grpc.MethodDescriptor;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

/**
 * Acts only as a namespace for the descriptors, the stub types and the server base class; all
 * useful members are static or nested.
 */
public class SyncServiceGrpc {

  /**
   * The private constructor keeps the holder class from being instantiated; callers use the static
   * factories and constants instead.
   */
  private SyncServiceGrpc() {}

  /**
   * Fully qualified service name used by getServiceDescriptor. The method descriptors spell the
   * same literal again rather than referring to this constant, so renaming the service means
   * editing every one of those strings together with this one.
   */
  public static final String SERVICE_NAME = "im.yixin.family.protobuf.SyncService";

  // Static method descriptors that strictly reflect the proto.
  public static final MethodDescriptor<Sync.SyncNotifyRequest,
      Sync.SyncNotifyResponse> METHOD_SYNC_NOTIFY =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "SyncNotify"),
          ProtoLiteUtils.marshaller(Sync.SyncNotifyRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.SyncNotifyResponse.getDefaultInstance()));
  /**
   * The full method name is the service name and the method name joined by a slash, for example
   * "im.yixin.family.protobuf.SyncService/SyncStatus". The client sends this path and the server
   * looks it up, so both sides must agree on it exactly. The marshallers use the default instances
   * as prototypes for parsing incoming bytes.
   */
  public static final MethodDescriptor<Sync.SyncStatusRequest,
      Sync.SyncStatusResponse> METHOD_SYNC_STATUS =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "SyncStatus"),
          ProtoLiteUtils.marshaller(Sync.SyncStatusRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.SyncStatusResponse.getDefaultInstance()));
  /**
   * The descriptor is typed by its request and response classes. A call opened with it can
   * therefore only accept a GetNotifyRequest and yield a GetNotifyResponse, which keeps the stubs
   * and the handler switch type-consistent.
   */
  public static final MethodDescriptor<Sync.GetNotifyRequest,
      Sync.GetNotifyResponse> METHOD_GET_NOTIFY =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "GetNotify"),
          ProtoLiteUtils.marshaller(Sync.GetNotifyRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.GetNotifyResponse.getDefaultInstance()));
  /**
   * Same pattern as the other descriptors: unary type, slash-joined full name, and lite
   * marshallers built from default instances.
   */
  public static final MethodDescriptor<Sync.DelNotifyRequest,
      Sync.DelNotifyResponse> METHOD_DEL_NOTIFY =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "DelNotify"),
          ProtoLiteUtils.marshaller(Sync.DelNotifyRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.DelNotifyResponse.getDefaultInstance()));
  /**
   * The request and response classes named here must be the same ones used by the matching stub
   * methods and by the cast in MethodHandlers.invoke, otherwise a ClassCastException is thrown at
   * dispatch.
   */
  public static final MethodDescriptor<Sync.SyncNeighborsInfoRequest,
      Sync.SyncNeighborsInfoResponse> METHOD_SYNC_NEIGHBORS_INFO =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "SyncNeighborsInfo"),
          ProtoLiteUtils.marshaller(Sync.SyncNeighborsInfoRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.SyncNeighborsInfoResponse.getDefaultInstance()));
  /**
   * The method name segment "SyncTimelineUserInfo" is case-sensitive on the wire and must match
   * the name the remote service registers.
   */
  public static final MethodDescriptor<Sync.SyncTimelineUserInfoRequest,
      Sync.SyncTimelineUserInfoResponse> METHOD_SYNC_TIMELINE_USER_INFO =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "SyncTimelineUserInfo"),
          ProtoLiteUtils.marshaller(Sync.SyncTimelineUserInfoRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.SyncTimelineUserInfoResponse.getDefaultInstance()));
  /**
   * Like every descriptor here it is created once during class initialization and reused by every
   * call, so stubs never build descriptors themselves.
   */
  public static final MethodDescriptor<Sync.MarkTimelineUserInfoRequest,
      Sync.MarkTimelineUserInfoResponse> METHOD_MARK_TIMELINE_USER_INFO =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "MarkTimelineUserInfo"),
          ProtoLiteUtils.marshaller(Sync.MarkTimelineUserInfoRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.MarkTimelineUserInfoResponse.getDefaultInstance()));
  /**
   * Unary call whose wire name ends in "SyncFeeds"; both client stubs and the server binding refer
   * to this single constant.
   */
  public static final MethodDescriptor<Sync.SyncFeedsRequest,
      Sync.SyncFeedsResponse> METHOD_SYNC_FEEDS =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "SyncFeeds"),
          ProtoLiteUtils.marshaller(Sync.SyncFeedsRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.SyncFeedsResponse.getDefaultInstance()));
  /**
   * The wire name here is "markFeeds" with a lowercase first letter, and the Java message classes
   * follow the same spelling. Matching is exact, so the remote side must use this very spelling.
   */
  public static final MethodDescriptor<Sync.markFeedsRequest,
      Sync.markFeedsResponse> METHOD_MARK_FEEDS =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.SyncService", "markFeeds"),
          ProtoLiteUtils.marshaller(Sync.markFeedsRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Sync.markFeedsResponse.getDefaultInstance()));

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static SyncServiceStub newStub(io.grpc.Channel channel) {
    // The returned stub reports results through a StreamObserver callback and does not block the
    // calling thread.
    return new SyncServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static SyncServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Each call on the returned stub holds the calling thread until the single response arrives or
    // the call fails.
    return new SyncServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static SyncServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The returned stub hands back a Guava ListenableFuture for each call, which completes when
    // the response or the error arrives.
    return new SyncServiceFutureStub(channel);
  }

  /**
   * Server-side base class. A subclass overrides the calls it supports and registers itself with a
   * server. bindService exposes all nine calls, and any call left un-overridden answers the client
   * with an UNIMPLEMENTED status instead of failing silently.
   */
  public static abstract class SyncServiceImplBase implements io.grpc.BindableService {

    public void syncNotify(Sync.SyncNotifyRequest request,
                           io.grpc.stub.StreamObserver<Sync.SyncNotifyResponse> responseObserver) {
      // Default behavior: the observer is closed with Status.UNIMPLEMENTED for this method, so the
      // client gets an error rather than waiting forever.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_SYNC_NOTIFY, responseObserver);
    }

    public void syncStatus(Sync.SyncStatusRequest request,
                           io.grpc.stub.StreamObserver<Sync.SyncStatusResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_SYNC_STATUS, responseObserver);
    }

    public void getNotify(Sync.GetNotifyRequest request,
                          io.grpc.stub.StreamObserver<Sync.GetNotifyResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_NOTIFY, responseObserver);
    }

    public void delNotify(Sync.DelNotifyRequest request,
                          io.grpc.stub.StreamObserver<Sync.DelNotifyResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_DEL_NOTIFY, responseObserver);
    }

    public void syncNeighborsInfo(Sync.SyncNeighborsInfoRequest request,
                                  io.grpc.stub.StreamObserver<Sync.SyncNeighborsInfoResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_SYNC_NEIGHBORS_INFO, responseObserver);
    }

    public void syncTimelineUserInfo(Sync.SyncTimelineUserInfoRequest request,
                                     io.grpc.stub.StreamObserver<Sync.SyncTimelineUserInfoResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_SYNC_TIMELINE_USER_INFO, responseObserver);
    }

    public void markTimelineUserInfo(Sync.MarkTimelineUserInfoRequest request,
                                     io.grpc.stub.StreamObserver<Sync.MarkTimelineUserInfoResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_MARK_TIMELINE_USER_INFO, responseObserver);
    }

    public void syncFeeds(Sync.SyncFeedsRequest request,
                          io.grpc.stub.StreamObserver<Sync.SyncFeedsResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_SYNC_FEEDS, responseObserver);
    }

    public void markFeeds(Sync.markFeedsRequest request,
                          io.grpc.stub.StreamObserver<Sync.markFeedsResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_MARK_FEEDS, responseObserver);
    }

    /**
     * Builds the server definition from getServiceDescriptor and one entry per call. Each entry
     * wraps a MethodHandlers that holds this instance and the call's id. The id given to each
     * handler must match the descriptor it is added with, or requests would be dispatched to the
     * wrong method.
     */
    @java.lang.Override public io.grpc.ServerServiceDefinition bindService() {
      // asyncUnaryCall adapts each handler into a unary server call handler. As a result,
      // invoke(request, observer) runs once per incoming request, after the single request message
      // is received.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_SYNC_NOTIFY,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.SyncNotifyRequest,
                Sync.SyncNotifyResponse>(
                  this, METHODID_SYNC_NOTIFY)))
          .addMethod(
            METHOD_SYNC_STATUS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.SyncStatusRequest,
                Sync.SyncStatusResponse>(
                  this, METHODID_SYNC_STATUS)))
          .addMethod(
            METHOD_GET_NOTIFY,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.GetNotifyRequest,
                Sync.GetNotifyResponse>(
                  this, METHODID_GET_NOTIFY)))
          .addMethod(
            METHOD_DEL_NOTIFY,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.DelNotifyRequest,
                Sync.DelNotifyResponse>(
                  this, METHODID_DEL_NOTIFY)))
          .addMethod(
            METHOD_SYNC_NEIGHBORS_INFO,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.SyncNeighborsInfoRequest,
                Sync.SyncNeighborsInfoResponse>(
                  this, METHODID_SYNC_NEIGHBORS_INFO)))
          .addMethod(
            METHOD_SYNC_TIMELINE_USER_INFO,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.SyncTimelineUserInfoRequest,
                Sync.SyncTimelineUserInfoResponse>(
                  this, METHODID_SYNC_TIMELINE_USER_INFO)))
          .addMethod(
            METHOD_MARK_TIMELINE_USER_INFO,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.MarkTimelineUserInfoRequest,
                Sync.MarkTimelineUserInfoResponse>(
                  this, METHODID_MARK_TIMELINE_USER_INFO)))
          .addMethod(
            METHOD_SYNC_FEEDS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.SyncFeedsRequest,
                Sync.SyncFeedsResponse>(
                  this, METHODID_SYNC_FEEDS)))
          .addMethod(
            METHOD_MARK_FEEDS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Sync.markFeedsRequest,
                Sync.markFeedsResponse>(
                  this, METHODID_MARK_FEEDS)))
          .build();
    }
  }

  /**
   * Callback-style client stub. The withDeadline, withExecutor and similar methods of AbstractStub
   * return fresh copies through build, so one stub can be reused while per-call options vary.
   */
  public static final class SyncServiceStub extends io.grpc.stub.AbstractStub<SyncServiceStub> {
    /**
     * Reached only through newStub; it starts with default CallOptions.
     */
    private SyncServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private SyncServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub whenever an option is changed, so each option change yields a new
     * immutable stub instead of changing this one.
     */
    @java.lang.Override
    protected SyncServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new SyncServiceStub(channel, callOptions);
    }

    public void syncNotify(Sync.SyncNotifyRequest request,
                           io.grpc.stub.StreamObserver<Sync.SyncNotifyResponse> responseObserver) {
      // A new ClientCall is opened per invocation. The single response goes to the observer's
      // onNext followed by onCompleted, and a failure goes to onError.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_SYNC_NOTIFY, getCallOptions()), request, responseObserver);
    }

    public void syncStatus(Sync.SyncStatusRequest request,
                           io.grpc.stub.StreamObserver<Sync.SyncStatusResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_SYNC_STATUS, getCallOptions()), request, responseObserver);
    }

    public void getNotify(Sync.GetNotifyRequest request,
                          io.grpc.stub.StreamObserver<Sync.GetNotifyResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_NOTIFY, getCallOptions()), request, responseObserver);
    }

    public void delNotify(Sync.DelNotifyRequest request,
                          io.grpc.stub.StreamObserver<Sync.DelNotifyResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_DEL_NOTIFY, getCallOptions()), request, responseObserver);
    }

    public void syncNeighborsInfo(Sync.SyncNeighborsInfoRequest request,
                                  io.grpc.stub.StreamObserver<Sync.SyncNeighborsInfoResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_SYNC_NEIGHBORS_INFO, getCallOptions()), request, responseObserver);
    }

    public void syncTimelineUserInfo(Sync.SyncTimelineUserInfoRequest request,
                                     io.grpc.stub.StreamObserver<Sync.SyncTimelineUserInfoResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_SYNC_TIMELINE_USER_INFO, getCallOptions()), request, responseObserver);
    }

    public void markTimelineUserInfo(Sync.MarkTimelineUserInfoRequest request,
                                     io.grpc.stub.StreamObserver<Sync.MarkTimelineUserInfoResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_MARK_TIMELINE_USER_INFO, getCallOptions()), request, responseObserver);
    }

    public void syncFeeds(Sync.SyncFeedsRequest request,
                          io.grpc.stub.StreamObserver<Sync.SyncFeedsResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_SYNC_FEEDS, getCallOptions()), request, responseObserver);
    }

    public void markFeeds(Sync.markFeedsRequest request,
                          io.grpc.stub.StreamObserver<Sync.markFeedsResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_MARK_FEEDS, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub. Its methods return the response directly and raise a
   * StatusRuntimeException when the call ends with a non-OK status.
   */
  public static final class SyncServiceBlockingStub extends io.grpc.stub.AbstractStub<SyncServiceBlockingStub> {
    private SyncServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private SyncServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Recreates this stub type with new call options; AbstractStub relies on it to implement its
     * with-methods.
     */
    @java.lang.Override
    protected SyncServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new SyncServiceBlockingStub(channel, callOptions);
    }

    public Sync.SyncNotifyResponse syncNotify(Sync.SyncNotifyRequest request) {
      // blockingUnaryCall sends the request and waits on the calling thread for the one response,
      // honoring any deadline set in the call options.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_SYNC_NOTIFY, getCallOptions(), request);
    }

    public Sync.SyncStatusResponse syncStatus(Sync.SyncStatusRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_SYNC_STATUS, getCallOptions(), request);
    }

    public Sync.GetNotifyResponse getNotify(Sync.GetNotifyRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_NOTIFY, getCallOptions(), request);
    }

    public Sync.DelNotifyResponse delNotify(Sync.DelNotifyRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_DEL_NOTIFY, getCallOptions(), request);
    }

    public Sync.SyncNeighborsInfoResponse syncNeighborsInfo(Sync.SyncNeighborsInfoRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_SYNC_NEIGHBORS_INFO, getCallOptions(), request);
    }

    public Sync.SyncTimelineUserInfoResponse syncTimelineUserInfo(Sync.SyncTimelineUserInfoRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_SYNC_TIMELINE_USER_INFO, getCallOptions(), request);
    }

    public Sync.MarkTimelineUserInfoResponse markTimelineUserInfo(Sync.MarkTimelineUserInfoRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_MARK_TIMELINE_USER_INFO, getCallOptions(), request);
    }

    public Sync.SyncFeedsResponse syncFeeds(Sync.SyncFeedsRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_SYNC_FEEDS, getCallOptions(), request);
    }

    public Sync.markFeedsResponse markFeeds(Sync.markFeedsRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_MARK_FEEDS, getCallOptions(), request);
    }
  }

  /**
   * Future-style client stub. Each method starts the call at once and returns a ListenableFuture
   * that either holds the response or fails with the call's status exception.
   */
  public static final class SyncServiceFutureStub extends io.grpc.stub.AbstractStub<SyncServiceFutureStub> {
    private SyncServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private SyncServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Used by AbstractStub to produce a copy carrying changed CallOptions.
     */
    @java.lang.Override
    protected SyncServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new SyncServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.SyncNotifyResponse> syncNotify(
        Sync.SyncNotifyRequest request) {
      // futureUnaryCall opens the call immediately. Cancelling the returned future also cancels
      // the underlying call.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_SYNC_NOTIFY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.SyncStatusResponse> syncStatus(
        Sync.SyncStatusRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_SYNC_STATUS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.GetNotifyResponse> getNotify(
        Sync.GetNotifyRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_NOTIFY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.DelNotifyResponse> delNotify(
        Sync.DelNotifyRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_DEL_NOTIFY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.SyncNeighborsInfoResponse> syncNeighborsInfo(
        Sync.SyncNeighborsInfoRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_SYNC_NEIGHBORS_INFO, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.SyncTimelineUserInfoResponse> syncTimelineUserInfo(
        Sync.SyncTimelineUserInfoRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_SYNC_TIMELINE_USER_INFO, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.MarkTimelineUserInfoResponse> markTimelineUserInfo(
        Sync.MarkTimelineUserInfoRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_MARK_TIMELINE_USER_INFO, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.SyncFeedsResponse> syncFeeds(
        Sync.SyncFeedsRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_SYNC_FEEDS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Sync.markFeedsResponse> markFeeds(
        Sync.markFeedsRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_MARK_FEEDS, getCallOptions()), request);
    }
  }

  /**
   * Integer ids that connect a binding in bindService to a branch of the switch in
   * MethodHandlers.invoke. They must stay unique, and each must be handed to the handler
   * registered with its matching descriptor.
   */
  private static final int METHODID_SYNC_NOTIFY = 0;
  private static final int METHODID_SYNC_STATUS = 1;
  private static final int METHODID_GET_NOTIFY = 2;
  private static final int METHODID_DEL_NOTIFY = 3;
  private static final int METHODID_SYNC_NEIGHBORS_INFO = 4;
  private static final int METHODID_SYNC_TIMELINE_USER_INFO = 5;
  private static final int METHODID_MARK_TIMELINE_USER_INFO = 6;
  private static final int METHODID_SYNC_FEEDS = 7;
  private static final int METHODID_MARK_FEEDS = 8;

  /**
   * One handler type serves every call and picks the target by methodId. It implements all four
   * server-call interfaces, but bindService only ever wraps it with asyncUnaryCall, so only the
   * unary invoke does real work.
   */
  private static class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The server implementation that receives dispatched requests; it is fixed at construction and
     * shared by all handlers from one bindService call.
     */
    private final SyncServiceImplBase serviceImpl;
    private final int methodId;

    public MethodHandlers(SyncServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called once per unary request. The switch picks the overridden method by id and casts the
     * generic request and observer to that call's concrete types. The casts are unchecked, which
     * is why warnings are suppressed, and they only hold because bindService pairs each id with
     * the right descriptor.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SYNC_NOTIFY:
          serviceImpl.syncNotify((Sync.SyncNotifyRequest) request,
              (io.grpc.stub.StreamObserver<Sync.SyncNotifyResponse>) responseObserver);
          break;
        case METHODID_SYNC_STATUS:
          serviceImpl.syncStatus((Sync.SyncStatusRequest) request,
              (io.grpc.stub.StreamObserver<Sync.SyncStatusResponse>) responseObserver);
          break;
        case METHODID_GET_NOTIFY:
          serviceImpl.getNotify((Sync.GetNotifyRequest) request,
              (io.grpc.stub.StreamObserver<Sync.GetNotifyResponse>) responseObserver);
          break;
        case METHODID_DEL_NOTIFY:
          serviceImpl.delNotify((Sync.DelNotifyRequest) request,
              (io.grpc.stub.StreamObserver<Sync.DelNotifyResponse>) responseObserver);
          break;
        case METHODID_SYNC_NEIGHBORS_INFO:
          serviceImpl.syncNeighborsInfo((Sync.SyncNeighborsInfoRequest) request,
              (io.grpc.stub.StreamObserver<Sync.SyncNeighborsInfoResponse>) responseObserver);
          break;
        case METHODID_SYNC_TIMELINE_USER_INFO:
          serviceImpl.syncTimelineUserInfo((Sync.SyncTimelineUserInfoRequest) request,
              (io.grpc.stub.StreamObserver<Sync.SyncTimelineUserInfoResponse>) responseObserver);
          break;
        case METHODID_MARK_TIMELINE_USER_INFO:
          serviceImpl.markTimelineUserInfo((Sync.MarkTimelineUserInfoRequest) request,
              (io.grpc.stub.StreamObserver<Sync.MarkTimelineUserInfoResponse>) responseObserver);
          break;
        case METHODID_SYNC_FEEDS:
          serviceImpl.syncFeeds((Sync.SyncFeedsRequest) request,
              (io.grpc.stub.StreamObserver<Sync.SyncFeedsResponse>) responseObserver);
          break;
        case METHODID_MARK_FEEDS:
          serviceImpl.markFeeds((Sync.markFeedsRequest) request,
              (io.grpc.stub.StreamObserver<Sync.markFeedsResponse>) responseObserver);
          break;
        // Every id passed in by bindService has a branch above. An AssertionError here means a
        // handler was built with an id that has no case.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point required by the client-, server- and bidi-streaming interfaces. Every
     * call here is unary, so the switch has no cases, and any invocation reaches the default.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds a new descriptor on each call, listing the service name and all nine method
   * descriptors. bindService uses it as the basis for the server definition, so a call added to
   * the service must be listed here as well.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    return new ServiceDescriptor(SERVICE_NAME,
        METHOD_SYNC_NOTIFY,
        METHOD_SYNC_STATUS,
        METHOD_GET_NOTIFY,
        METHOD_DEL_NOTIFY,
        METHOD_SYNC_NEIGHBORS_INFO,
        METHOD_SYNC_TIMELINE_USER_INFO,
        METHOD_MARK_TIMELINE_USER_INFO,
        METHOD_SYNC_FEEDS,
        METHOD_MARK_FEEDS);
  }
}
