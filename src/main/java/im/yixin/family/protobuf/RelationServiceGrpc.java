/*
 * Defines the client and server bindings for a gRPC service named
 * im.yixin.family.protobuf.RelationService, which has thirteen unary calls over request and
 * response messages from the Relation class. Static MethodDescriptor constants pair each call's
 * full name with protobuf-lite marshallers, and every other part refers back to them. Clients
 * build one of three stub styles from a Channel: callback, blocking or future. Each stub method
 * opens a call on that channel with the stub's CallOptions. On the server, a subclass of
 * RelationServiceImplBase overrides the handlers it supports. bindService then wraps each handler
 * in a MethodHandlers keyed by an integer id, and the switch in MethodHandlers.invoke routes
 * incoming requests back to the matching override.
 */
package im.yixin.family.protobuf;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Serves only as a namespace for the descriptors, stub factories and nested classes; every member
 * is static, so the outer class holds no state of its own.
 */
public class RelationServiceGrpc {

  /**
   * Private so the holder can't be instantiated; callers use the static factories and constants
   * instead.
   */
  private RelationServiceGrpc() {}

  /**
   * Fully qualified service name that getServiceDescriptor registers. Each descriptor below
   * repeats the same literal rather than referring to this constant, so renaming the service means
   * editing all of them together.
   */
  public static final String SERVICE_NAME = "im.yixin.family.protobuf.RelationService";

  // Static method descriptors that strictly reflect the proto.
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.CreateFamilyRequest,
      im.yixin.family.protobuf.Relation.CreateFamilyResponse> METHOD_CREATE_FAMILY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "CreateFamily"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.CreateFamilyRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.CreateFamilyResponse.getDefaultInstance()));
  /**
   * generateFullMethodName joins service and method with a slash, giving
   * "im.yixin.family.protobuf.RelationService/GetFamilys". That string is the path the server
   * looks up, so the method part must match the server's name exactly, spelling included.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.GetFamilysRequest,
      im.yixin.family.protobuf.Relation.GetFamilysResponse> METHOD_GET_FAMILYS =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "GetFamilys"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilysRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilysResponse.getDefaultInstance()));
  /**
   * UNARY means one request message and one response per call. The stubs below use only unary
   * helpers, so changing the type here would need matching changes in every stub and in
   * bindService.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.GetFamilyRequest,
      im.yixin.family.protobuf.Relation.GetFamilyResponse> METHOD_GET_FAMILY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "GetFamily"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilyRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilyResponse.getDefaultInstance()));
  /**
   * ProtoLiteUtils.marshaller uses the default instance only as a template. Its parser turns
   * incoming bytes into a LeaveFamilyRequest or LeaveFamilyResponse, and outgoing messages are
   * serialized to their protobuf bytes.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.LeaveFamilyRequest,
      im.yixin.family.protobuf.Relation.LeaveFamilyResponse> METHOD_LEAVE_FAMILY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "LeaveFamily"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.LeaveFamilyRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.LeaveFamilyResponse.getDefaultInstance()));
  /**
   * Clients use the request marshaller to write and the server uses it to read; the response
   * marshaller works the other way round. Both sides must therefore agree on these two message
   * types for ModeFamily.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.ModeFamilyRequest,
      im.yixin.family.protobuf.Relation.ModeFamilyResponse> METHOD_MODE_FAMILY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "ModeFamily"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.ModeFamilyRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.ModeFamilyResponse.getDefaultInstance()));
  /**
   * Descriptors are static finals, created once when the class loads and shared by every stub and
   * by the server binding; stubs hold no per-method state of their own.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.CreateMarkDayRequest,
      im.yixin.family.protobuf.Relation.CreateMarkDayResponse> METHOD_CREATE_MARK_DAY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "CreateMarkDay"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.CreateMarkDayRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.CreateMarkDayResponse.getDefaultInstance()));
  /**
   * Each descriptor ties together a stub method, a base-class handler and a METHODID constant. For
   * ModeMarkDay these are modeMarkDay in each stub, modeMarkDay in RelationServiceImplBase, and
   * METHODID_MODE_MARK_DAY with value 6.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.ModeMarkDayRequest,
      im.yixin.family.protobuf.Relation.ModeMarkDayResponse> METHOD_MODE_MARK_DAY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "ModeMarkDay"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.ModeMarkDayRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.ModeMarkDayResponse.getDefaultInstance()));
  /**
   * A misspelt method name here would still compile. It would only show up at run time, as an
   * UNIMPLEMENTED status from a server that registers a different name.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.DeleteMarkDayRequest,
      im.yixin.family.protobuf.Relation.DeleteMarkDayResponse> METHOD_DELETE_MARK_DAY =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "DeleteMarkDay"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.DeleteMarkDayRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.DeleteMarkDayResponse.getDefaultInstance()));
  /**
   * The generic parameters fix the request and response types, so the stub method signatures are
   * checked against them at compile time. The casts in MethodHandlers.invoke are not checked, and
   * hold only because bindService pairs this descriptor with METHODID_DELETE_MEMBER.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.DeleteMemberRequest,
      im.yixin.family.protobuf.Relation.DeleteMemberResponse> METHOD_DELETE_MEMBER =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "DeleteMember"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.DeleteMemberRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.DeleteMemberResponse.getDefaultInstance()));
  /**
   * Public, so other code can also open InviteMember calls directly with Channel.newCall and this
   * constant, without a stub.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.InviteMemberRequest,
      im.yixin.family.protobuf.Relation.InviteMemberResponse> METHOD_INVITE_MEMBER =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "InviteMember"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.InviteMemberRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.InviteMemberResponse.getDefaultInstance()));
  /**
   * Separate from GetSingleFamilyMember below: the two calls have different request and response
   * types and different full names, and so they reach different handlers on the server.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.GetFamilyMemberRequest,
      im.yixin.family.protobuf.Relation.GetFamilyMemberResponse> METHOD_GET_FAMILY_MEMBER =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "GetFamilyMember"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilyMemberRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilyMemberResponse.getDefaultInstance()));
  /**
   * The full name here is "im.yixin.family.protobuf.RelationService/GetSingleFamilyMember"; only
   * the call path carries it, and the bodies stay the serialized messages.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest,
      im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse> METHOD_GET_SINGLE_FAMILY_MEMBER =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "GetSingleFamilyMember"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse.getDefaultInstance()));
  /**
   * Last of the thirteen descriptors. It is also last in getServiceDescriptor and bindService, and
   * in the METHODID sequence it takes id 12.
   */
  public static final io.grpc.MethodDescriptor<im.yixin.family.protobuf.Relation.GetFamilyBriefRequest,
      im.yixin.family.protobuf.Relation.GetFamilyBriefResponse> METHOD_GET_FAMILY_BRIEF =
      io.grpc.MethodDescriptor.create(
          io.grpc.MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.RelationService", "GetFamilyBrief"),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilyBriefRequest.getDefaultInstance()),
          io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(im.yixin.family.protobuf.Relation.GetFamilyBriefResponse.getDefaultInstance()));

  /**
   * Callback stub: its methods return at once, and results arrive on the StreamObserver passed to
   * each call. It starts with default CallOptions; AbstractStub's with-methods such as
   * withDeadlineAfter return configured copies through build.
   */
  public static RelationServiceStub newStub(io.grpc.Channel channel) {
    return new RelationServiceStub(channel);
  }

  /**
   * Blocking stub: each method waits on the calling thread for the single response and returns it,
   * and a failed call is thrown as an exception rather than reported to an observer.
   */
  public static RelationServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    return new RelationServiceBlockingStub(channel);
  }

  /**
   * Future stub: each method returns a Guava ListenableFuture that completes with the response or
   * fails with the call's error status.
   */
  public static RelationServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new RelationServiceFutureStub(channel);
  }

  /**
   * Builds a new ServiceDescriptor on every call, listing all thirteen descriptors under
   * SERVICE_NAME. bindService builds on it, and ServerServiceDefinition.Builder.build rejects a
   * definition in which a listed method has no handler. Any descriptor added here therefore needs
   * its own addMethod call in bindService.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    return new io.grpc.ServiceDescriptor(SERVICE_NAME,
        METHOD_CREATE_FAMILY,
        METHOD_GET_FAMILYS,
        METHOD_GET_FAMILY,
        METHOD_LEAVE_FAMILY,
        METHOD_MODE_FAMILY,
        METHOD_CREATE_MARK_DAY,
        METHOD_MODE_MARK_DAY,
        METHOD_DELETE_MARK_DAY,
        METHOD_DELETE_MEMBER,
        METHOD_INVITE_MEMBER,
        METHOD_GET_FAMILY_MEMBER,
        METHOD_GET_SINGLE_FAMILY_MEMBER,
        METHOD_GET_FAMILY_BRIEF);
  }

  /**
   * Server-side base: extend it, override the calls the service supports, and register the
   * instance on a server, which uses bindService. Any method that is not overridden answers with
   * an UNIMPLEMENTED status rather than leaving the call hanging.
   */
  public static abstract class RelationServiceImplBase implements io.grpc.BindableService {

    /**
     * asyncUnimplementedUnaryCall ends the call with UNIMPLEMENTED and names METHOD_CREATE_FAMILY
     * in the status. An override must finish the call itself, normally with one onNext followed by
     * onCompleted, or with a single onError.
     */
    public void createFamily(im.yixin.family.protobuf.Relation.CreateFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.CreateFamilyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_CREATE_FAMILY, responseObserver);
    }

    /**
     * Handlers get the request already parsed by the descriptor's marshaller. The default ignores
     * it and uses only the descriptor to name the missing method.
     */
    public void getFamilys(im.yixin.family.protobuf.Relation.GetFamilysRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilysResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FAMILYS, responseObserver);
    }

    public void getFamily(im.yixin.family.protobuf.Relation.GetFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FAMILY, responseObserver);
    }

    public void leaveFamily(im.yixin.family.protobuf.Relation.LeaveFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.LeaveFamilyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_LEAVE_FAMILY, responseObserver);
    }

    public void modeFamily(im.yixin.family.protobuf.Relation.ModeFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.ModeFamilyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_MODE_FAMILY, responseObserver);
    }

    public void createMarkDay(im.yixin.family.protobuf.Relation.CreateMarkDayRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.CreateMarkDayResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_CREATE_MARK_DAY, responseObserver);
    }

    /**
     * <pre>
     * rpc
     * </pre>
     */
    public void modeMarkDay(im.yixin.family.protobuf.Relation.ModeMarkDayRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.ModeMarkDayResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_MODE_MARK_DAY, responseObserver);
    }

    public void deleteMarkDay(im.yixin.family.protobuf.Relation.DeleteMarkDayRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.DeleteMarkDayResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_DELETE_MARK_DAY, responseObserver);
    }

    /**
     * An exception thrown from an override, instead of a call to onError, lets gRPC pick the error
     * status. Reporting failures through the observer keeps the status under the service's
     * control.
     */
    public void deleteMember(im.yixin.family.protobuf.Relation.DeleteMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.DeleteMemberResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_DELETE_MEMBER, responseObserver);
    }

    public void inviteMember(im.yixin.family.protobuf.Relation.InviteMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.InviteMemberResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_INVITE_MEMBER, responseObserver);
    }

    /**
     * The observer may be completed after this method returns, so an override can answer
     * asynchronously, provided it finishes the call exactly once.
     */
    public void getFamilyMember(im.yixin.family.protobuf.Relation.GetFamilyMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyMemberResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FAMILY_MEMBER, responseObserver);
    }

    public void getSingleFamilyMember(im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_SINGLE_FAMILY_MEMBER, responseObserver);
    }

    /**
     * Last default handler. Clients of GetFamilyBrief get something other than UNIMPLEMENTED only
     * if a subclass overrides this method.
     */
    public void getFamilyBrief(im.yixin.family.protobuf.Relation.GetFamilyBriefRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyBriefResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_FAMILY_BRIEF, responseObserver);
    }

    /**
     * For every descriptor, adds a handler made by asyncUnaryCall around a MethodHandlers holding
     * this service and the matching METHODID. Descriptor and id must stay paired in each
     * addMethod. If two ids were swapped, requests would reach the wrong override and the casts in
     * invoke would throw ClassCastException.
     */
    @java.lang.Override public io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          METHOD_CREATE_FAMILY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.CreateFamilyRequest,
              im.yixin.family.protobuf.Relation.CreateFamilyResponse>(
                this, METHODID_CREATE_FAMILY)))
        .addMethod(
          METHOD_GET_FAMILYS,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.GetFamilysRequest,
              im.yixin.family.protobuf.Relation.GetFamilysResponse>(
                this, METHODID_GET_FAMILYS)))
        .addMethod(
          METHOD_GET_FAMILY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.GetFamilyRequest,
              im.yixin.family.protobuf.Relation.GetFamilyResponse>(
                this, METHODID_GET_FAMILY)))
        .addMethod(
          METHOD_LEAVE_FAMILY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.LeaveFamilyRequest,
              im.yixin.family.protobuf.Relation.LeaveFamilyResponse>(
                this, METHODID_LEAVE_FAMILY)))
        .addMethod(
          METHOD_MODE_FAMILY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.ModeFamilyRequest,
              im.yixin.family.protobuf.Relation.ModeFamilyResponse>(
                this, METHODID_MODE_FAMILY)))
        .addMethod(
          METHOD_CREATE_MARK_DAY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.CreateMarkDayRequest,
              im.yixin.family.protobuf.Relation.CreateMarkDayResponse>(
                this, METHODID_CREATE_MARK_DAY)))
        .addMethod(
          METHOD_MODE_MARK_DAY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.ModeMarkDayRequest,
              im.yixin.family.protobuf.Relation.ModeMarkDayResponse>(
                this, METHODID_MODE_MARK_DAY)))
        .addMethod(
          METHOD_DELETE_MARK_DAY,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.DeleteMarkDayRequest,
              im.yixin.family.protobuf.Relation.DeleteMarkDayResponse>(
                this, METHODID_DELETE_MARK_DAY)))
        .addMethod(
          METHOD_DELETE_MEMBER,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.DeleteMemberRequest,
              im.yixin.family.protobuf.Relation.DeleteMemberResponse>(
                this, METHODID_DELETE_MEMBER)))
        .addMethod(
          METHOD_INVITE_MEMBER,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.InviteMemberRequest,
              im.yixin.family.protobuf.Relation.InviteMemberResponse>(
                this, METHODID_INVITE_MEMBER)))
        .addMethod(
          METHOD_GET_FAMILY_MEMBER,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.GetFamilyMemberRequest,
              im.yixin.family.protobuf.Relation.GetFamilyMemberResponse>(
                this, METHODID_GET_FAMILY_MEMBER)))
        .addMethod(
          METHOD_GET_SINGLE_FAMILY_MEMBER,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest,
              im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse>(
                this, METHODID_GET_SINGLE_FAMILY_MEMBER)))
        .addMethod(
          METHOD_GET_FAMILY_BRIEF,
          asyncUnaryCall(
            new MethodHandlers<
              im.yixin.family.protobuf.Relation.GetFamilyBriefRequest,
              im.yixin.family.protobuf.Relation.GetFamilyBriefResponse>(
                this, METHODID_GET_FAMILY_BRIEF)))
        .build();
    }
  }

  /**
   * Asynchronous client stub. Configured copies made through AbstractStub keep the same channel,
   * and only the copy carries the changed options.
   */
  public static final class RelationServiceStub extends io.grpc.stub.AbstractStub<RelationServiceStub> {
    /**
     * Used by newStub; the stub starts with AbstractStub's default CallOptions.
     */
    private RelationServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Reached only through build, when AbstractStub derives a copy with changed CallOptions.
     */
    private RelationServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this from its with-methods so that the copy keeps the concrete stub type
     * and its RPC methods.
     */
    @java.lang.Override
    protected RelationServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new RelationServiceStub(channel, callOptions);
    }

    /**
     * Each invocation opens a new ClientCall for METHOD_CREATE_FAMILY with this stub's options,
     * sends the request and returns at once. Later the observer receives one onNext and
     * onCompleted, or a single onError.
     */
    public void createFamily(im.yixin.family.protobuf.Relation.CreateFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.CreateFamilyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_CREATE_FAMILY, getCallOptions()), request, responseObserver);
    }

    /**
     * getChannel and getCallOptions are read on every invocation, and calls share no state. A copy
     * made with different options affects only the calls made through that copy.
     */
    public void getFamilys(im.yixin.family.protobuf.Relation.GetFamilysRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilysResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILYS, getCallOptions()), request, responseObserver);
    }

    public void getFamily(im.yixin.family.protobuf.Relation.GetFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILY, getCallOptions()), request, responseObserver);
    }

    public void leaveFamily(im.yixin.family.protobuf.Relation.LeaveFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.LeaveFamilyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_LEAVE_FAMILY, getCallOptions()), request, responseObserver);
    }

    public void modeFamily(im.yixin.family.protobuf.Relation.ModeFamilyRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.ModeFamilyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_MODE_FAMILY, getCallOptions()), request, responseObserver);
    }

    public void createMarkDay(im.yixin.family.protobuf.Relation.CreateMarkDayRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.CreateMarkDayResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_CREATE_MARK_DAY, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * rpc
     * </pre>
     */
    public void modeMarkDay(im.yixin.family.protobuf.Relation.ModeMarkDayRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.ModeMarkDayResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_MODE_MARK_DAY, getCallOptions()), request, responseObserver);
    }

    public void deleteMarkDay(im.yixin.family.protobuf.Relation.DeleteMarkDayRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.DeleteMarkDayResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_MARK_DAY, getCallOptions()), request, responseObserver);
    }

    public void deleteMember(im.yixin.family.protobuf.Relation.DeleteMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.DeleteMemberResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_MEMBER, getCallOptions()), request, responseObserver);
    }

    public void inviteMember(im.yixin.family.protobuf.Relation.InviteMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.InviteMemberResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_INVITE_MEMBER, getCallOptions()), request, responseObserver);
    }

    public void getFamilyMember(im.yixin.family.protobuf.Relation.GetFamilyMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyMemberResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILY_MEMBER, getCallOptions()), request, responseObserver);
    }

    public void getSingleFamilyMember(im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_SINGLE_FAMILY_MEMBER, getCallOptions()), request, responseObserver);
    }

    public void getFamilyBrief(im.yixin.family.protobuf.Relation.GetFamilyBriefRequest request,
        io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyBriefResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILY_BRIEF, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Synchronous stub created by newBlockingStub; channel and CallOptions are handled the same way
   * as in the callback stub.
   */
  public static final class RelationServiceBlockingStub extends io.grpc.stub.AbstractStub<RelationServiceBlockingStub> {
    private RelationServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private RelationServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RelationServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new RelationServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall creates the call from the channel, descriptor and options, waits for it to
     * finish and returns the single response. A non-OK status is thrown as StatusRuntimeException.
     */
    public im.yixin.family.protobuf.Relation.CreateFamilyResponse createFamily(im.yixin.family.protobuf.Relation.CreateFamilyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_CREATE_FAMILY, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.GetFamilysResponse getFamilys(im.yixin.family.protobuf.Relation.GetFamilysRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FAMILYS, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.GetFamilyResponse getFamily(im.yixin.family.protobuf.Relation.GetFamilyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FAMILY, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.LeaveFamilyResponse leaveFamily(im.yixin.family.protobuf.Relation.LeaveFamilyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_LEAVE_FAMILY, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.ModeFamilyResponse modeFamily(im.yixin.family.protobuf.Relation.ModeFamilyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_MODE_FAMILY, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.CreateMarkDayResponse createMarkDay(im.yixin.family.protobuf.Relation.CreateMarkDayRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_CREATE_MARK_DAY, getCallOptions(), request);
    }

    /**
     * <pre>
     * rpc
     * </pre>
     */
    public im.yixin.family.protobuf.Relation.ModeMarkDayResponse modeMarkDay(im.yixin.family.protobuf.Relation.ModeMarkDayRequest request) {
      // The thread stays blocked until a response arrives or the call ends, for example when a
      // deadline set in CallOptions expires. Without a deadline the wait has no limit.
      return blockingUnaryCall(
          getChannel(), METHOD_MODE_MARK_DAY, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.DeleteMarkDayResponse deleteMarkDay(im.yixin.family.protobuf.Relation.DeleteMarkDayRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_DELETE_MARK_DAY, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.DeleteMemberResponse deleteMember(im.yixin.family.protobuf.Relation.DeleteMemberRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_DELETE_MEMBER, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.InviteMemberResponse inviteMember(im.yixin.family.protobuf.Relation.InviteMemberRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_INVITE_MEMBER, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.GetFamilyMemberResponse getFamilyMember(im.yixin.family.protobuf.Relation.GetFamilyMemberRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FAMILY_MEMBER, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse getSingleFamilyMember(im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_SINGLE_FAMILY_MEMBER, getCallOptions(), request);
    }

    public im.yixin.family.protobuf.Relation.GetFamilyBriefResponse getFamilyBrief(im.yixin.family.protobuf.Relation.GetFamilyBriefRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_FAMILY_BRIEF, getCallOptions(), request);
    }
  }

  /**
   * Future-based stub created by newFutureStub; it follows the same copy-through-build rules as
   * the other two stubs.
   */
  public static final class RelationServiceFutureStub extends io.grpc.stub.AbstractStub<RelationServiceFutureStub> {
    private RelationServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private RelationServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RelationServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new RelationServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall starts the call immediately and returns a ListenableFuture for its single
     * response; cancelling that future cancels the underlying call.
     */
    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.CreateFamilyResponse> createFamily(
        im.yixin.family.protobuf.Relation.CreateFamilyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_CREATE_FAMILY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.GetFamilysResponse> getFamilys(
        im.yixin.family.protobuf.Relation.GetFamilysRequest request) {
      // Listeners added to the returned future run on the executor given when each listener is
      // added, not on the thread that made the call.
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILYS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.GetFamilyResponse> getFamily(
        im.yixin.family.protobuf.Relation.GetFamilyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.LeaveFamilyResponse> leaveFamily(
        im.yixin.family.protobuf.Relation.LeaveFamilyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_LEAVE_FAMILY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.ModeFamilyResponse> modeFamily(
        im.yixin.family.protobuf.Relation.ModeFamilyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_MODE_FAMILY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.CreateMarkDayResponse> createMarkDay(
        im.yixin.family.protobuf.Relation.CreateMarkDayRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_CREATE_MARK_DAY, getCallOptions()), request);
    }

    /**
     * <pre>
     * rpc
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.ModeMarkDayResponse> modeMarkDay(
        im.yixin.family.protobuf.Relation.ModeMarkDayRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_MODE_MARK_DAY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.DeleteMarkDayResponse> deleteMarkDay(
        im.yixin.family.protobuf.Relation.DeleteMarkDayRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_MARK_DAY, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.DeleteMemberResponse> deleteMember(
        im.yixin.family.protobuf.Relation.DeleteMemberRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_MEMBER, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.InviteMemberResponse> inviteMember(
        im.yixin.family.protobuf.Relation.InviteMemberRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_INVITE_MEMBER, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.GetFamilyMemberResponse> getFamilyMember(
        im.yixin.family.protobuf.Relation.GetFamilyMemberRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILY_MEMBER, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse> getSingleFamilyMember(
        im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_SINGLE_FAMILY_MEMBER, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<im.yixin.family.protobuf.Relation.GetFamilyBriefResponse> getFamilyBrief(
        im.yixin.family.protobuf.Relation.GetFamilyBriefRequest request) {
      // Last future method. It uses METHOD_GET_FAMILY_BRIEF, the same descriptor that bindService
      // registers on the server side.
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_FAMILY_BRIEF, getCallOptions()), request);
    }
  }

  /**
   * Integer ids that bindService passes to MethodHandlers and that invoke switches on. They run
   * from 0 to 12 with no gaps or repeats. A repeated value would fail to compile as a duplicate
   * case label, and a new call needs a fresh value plus its own case and addMethod.
   */
  private static final int METHODID_CREATE_FAMILY = 0;
  private static final int METHODID_GET_FAMILYS = 1;
  private static final int METHODID_GET_FAMILY = 2;
  private static final int METHODID_LEAVE_FAMILY = 3;
  private static final int METHODID_MODE_FAMILY = 4;
  private static final int METHODID_CREATE_MARK_DAY = 5;
  /**
   * Example: a ModeMarkDay request reaches a MethodHandlers built with 6, so invoke takes the
   * METHODID_MODE_MARK_DAY case and calls modeMarkDay.
   */
  private static final int METHODID_MODE_MARK_DAY = 6;
  private static final int METHODID_DELETE_MARK_DAY = 7;
  private static final int METHODID_DELETE_MEMBER = 8;
  private static final int METHODID_INVITE_MEMBER = 9;
  private static final int METHODID_GET_FAMILY_MEMBER = 10;
  private static final int METHODID_GET_SINGLE_FAMILY_MEMBER = 11;
  private static final int METHODID_GET_FAMILY_BRIEF = 12;

  /**
   * Adapter from gRPC's server call interfaces to RelationServiceImplBase, with one instance per
   * registered method holding the service and a method id. It implements all four handler
   * interfaces, but bindService passes it only to the unary asyncUnaryCall.
   */
  private static class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service that requests are routed to; every handler built in one bindService call holds
     * the same instance.
     */
    private final RelationServiceImplBase serviceImpl;
    /**
     * Selects the case in invoke. It is set once at construction, so a given handler always takes
     * the same branch.
     */
    private final int methodId;

    public MethodHandlers(RelationServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary entry point, called by the asyncUnaryCall wrapper once the whole request has been
     * received and parsed. The unchecked casts hold only because bindService builds each handler
     * with the id that matches its descriptor's message types.
     */
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_CREATE_FAMILY:
          // The break after each dispatch is needed. Without it, control would fall into the next
          // case and hand the same request to a second handler, where the cast would fail.
          serviceImpl.createFamily((im.yixin.family.protobuf.Relation.CreateFamilyRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.CreateFamilyResponse>) responseObserver);
          break;
        case METHODID_GET_FAMILYS:
          serviceImpl.getFamilys((im.yixin.family.protobuf.Relation.GetFamilysRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilysResponse>) responseObserver);
          break;
        case METHODID_GET_FAMILY:
          serviceImpl.getFamily((im.yixin.family.protobuf.Relation.GetFamilyRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyResponse>) responseObserver);
          break;
        case METHODID_LEAVE_FAMILY:
          serviceImpl.leaveFamily((im.yixin.family.protobuf.Relation.LeaveFamilyRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.LeaveFamilyResponse>) responseObserver);
          break;
        case METHODID_MODE_FAMILY:
          serviceImpl.modeFamily((im.yixin.family.protobuf.Relation.ModeFamilyRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.ModeFamilyResponse>) responseObserver);
          break;
        case METHODID_CREATE_MARK_DAY:
          serviceImpl.createMarkDay((im.yixin.family.protobuf.Relation.CreateMarkDayRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.CreateMarkDayResponse>) responseObserver);
          break;
        case METHODID_MODE_MARK_DAY:
          serviceImpl.modeMarkDay((im.yixin.family.protobuf.Relation.ModeMarkDayRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.ModeMarkDayResponse>) responseObserver);
          break;
        case METHODID_DELETE_MARK_DAY:
          serviceImpl.deleteMarkDay((im.yixin.family.protobuf.Relation.DeleteMarkDayRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.DeleteMarkDayResponse>) responseObserver);
          break;
        case METHODID_DELETE_MEMBER:
          serviceImpl.deleteMember((im.yixin.family.protobuf.Relation.DeleteMemberRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.DeleteMemberResponse>) responseObserver);
          break;
        case METHODID_INVITE_MEMBER:
          // Example: an InviteMember call arrives with methodId 9. The request is cast to
          // InviteMemberRequest and the observer to an InviteMemberResponse observer, and then
          // inviteMember is called.
          serviceImpl.inviteMember((im.yixin.family.protobuf.Relation.InviteMemberRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.InviteMemberResponse>) responseObserver);
          break;
        case METHODID_GET_FAMILY_MEMBER:
          serviceImpl.getFamilyMember((im.yixin.family.protobuf.Relation.GetFamilyMemberRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyMemberResponse>) responseObserver);
          break;
        case METHODID_GET_SINGLE_FAMILY_MEMBER:
          serviceImpl.getSingleFamilyMember((im.yixin.family.protobuf.Relation.GetSingleFamilyMemberRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetSingleFamilyMemberResponse>) responseObserver);
          break;
        case METHODID_GET_FAMILY_BRIEF:
          serviceImpl.getFamilyBrief((im.yixin.family.protobuf.Relation.GetFamilyBriefRequest) request,
              (io.grpc.stub.StreamObserver<im.yixin.family.protobuf.Relation.GetFamilyBriefResponse>) responseObserver);
          break;
        default:
          // Reached only when methodId has no case above, such as a new METHODID added to
          // bindService without a matching branch here.
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point shared by the client-streaming and bidi-streaming interfaces; for such
     * a call it would return the observer that receives incoming request messages.
     */
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // This switch has only a default branch, so every id throws AssertionError here. All
      // thirteen registered methods are unary and go through the other invoke.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }
}
