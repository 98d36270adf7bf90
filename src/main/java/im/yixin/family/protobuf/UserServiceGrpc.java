/*
 * Defines both the client and server sides of the gRPC service
 * im.yixin.family.protobuf.UserService, whose fifteen calls each take one request message and
 * return one response message of the User types. Each call has one static MethodDescriptor that
 * fixes its wire name and how its messages are turned into bytes and back, and every stub and the
 * server base class route through those same descriptors. A client picks the async, blocking or
 * ListenableFuture stub, and each stub opens calls on a shared Channel using its own CallOptions.
 * On the server, bindService pairs each descriptor with a MethodHandlers object that holds a
 * numeric id. That id's switch case hands the decoded request to the matching overridable method
 * of the UserServiceImplBase subclass.
 */
package im.yixin.family.protobuf;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ServerCalls.BidiStreamingMethod;
import io.grpc.stub.ServerCalls.ClientStreamingMethod;
import io.grpc.stub.ServerCalls.ServerStreamingMethod;
import io.grpc.stub.ServerCalls.UnaryMethod;
import io.grpc.stub.StreamObserver;

/**
 * Holder for static members only. Callers reach the stubs through its factory methods and the
 * server side through its nested base class, and all of them share the descriptor fields declared
 * here.
 */
public class UserServiceGrpc {

  /**
   * Private so the holder is never instantiated, since every member is static.
   */
  private UserServiceGrpc() {}

  /**
   * Fully qualified service name that getServiceDescriptor uses. The descriptors below repeat the
   * same literal, and the ServiceDescriptor constructor rejects any method whose service part
   * differs from this name, so a rename has to change every copy together.
   */
  public static final String SERVICE_NAME = "im.yixin.family.protobuf.UserService";

  // Static method descriptors that strictly reflect the proto.
  public static final MethodDescriptor<User.UserPrepareRequest,
      User.UserPrepareResponse> METHOD_PREPARE =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "Prepare"),
          ProtoLiteUtils.marshaller(User.UserPrepareRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserPrepareResponse.getDefaultInstance()));
  /**
   * Login follows the pattern of every descriptor here. UNARY means exactly one request and one
   * response message per call. generateFullMethodName joins service and method with a slash into
   * im.yixin.family.protobuf.UserService/Login, the path both ends must agree on. Each lite
   * marshaller uses its default instance only as a template, whose parser reads incoming bytes
   * back into that message type.
   */
  public static final MethodDescriptor<User.UserLoginRequest,
      User.UserLoginResponse> METHOD_LOGIN =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "Login"),
          ProtoLiteUtils.marshaller(User.UserLoginRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserLoginResponse.getDefaultInstance()));
  /**
   * The Java constant name is local to this class. The server matches only on the built name
   * ending in /AskForVerifyUser, so renaming the field alone changes nothing on the wire.
   */
  public static final MethodDescriptor<User.UserAskForVerifyRequest,
      User.UserAskForVerifyResponse> METHOD_ASK_FOR_VERIFY_USER =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "AskForVerifyUser"),
          ProtoLiteUtils.marshaller(User.UserAskForVerifyRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserAskForVerifyResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.UserVerifyCodeRequest,
      User.UserVerifyCodeResponse> METHOD_VERIFY_CODE =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "VerifyCode"),
          ProtoLiteUtils.marshaller(User.UserVerifyCodeRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserVerifyCodeResponse.getDefaultInstance()));
  /**
   * The two marshaller types fix the generic parameters. Because every stub method built on this
   * descriptor names UserChangePwdRequest and UserChangePwdResponse, passing any other message
   * type fails to compile instead of failing on the wire.
   */
  public static final MethodDescriptor<User.UserChangePwdRequest,
      User.UserChangePwdResponse> METHOD_CHANGE_PASSWORD =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "ChangePassword"),
          ProtoLiteUtils.marshaller(User.UserChangePwdRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserChangePwdResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.UserLogoutRequest,
      User.UserLogoutResponse> METHOD_LOGOUT =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "Logout"),
          ProtoLiteUtils.marshaller(User.UserLogoutRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserLogoutResponse.getDefaultInstance()));
  /**
   * The request type SetUserInfoRequest lacks the User prefix that its response
   * UserSetUserInfoResponse carries. The stubs, the base class and the handler casts repeat
   * exactly these two types, so renaming either message means editing every signature that names
   * it.
   */
  public static final MethodDescriptor<User.SetUserInfoRequest,
      User.UserSetUserInfoResponse> METHOD_SET_USER_INFO =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "SetUserInfo"),
          ProtoLiteUtils.marshaller(User.SetUserInfoRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserSetUserInfoResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.UserGetUserInfoRequest,
      User.UserGetUserInfoResponse> METHOD_GET_USER_INFO =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "GetUserInfo"),
          ProtoLiteUtils.marshaller(User.UserGetUserInfoRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserGetUserInfoResponse.getDefaultInstance()));
  /**
   * Carries the multi-user request and response pair. As with the single-user descriptor above, it
   * is still UNARY: however many users one request names, the exchange is one message each way.
   */
  public static final MethodDescriptor<User.UserGetMultiUserInfoRequest,
      User.UserGetMultiUserInfoResponse> METHOD_GET_MULTI_USER_INFO =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "GetMultiUserInfo"),
          ProtoLiteUtils.marshaller(User.UserGetMultiUserInfoRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.UserGetMultiUserInfoResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.CheckMobileBindRequest,
      User.CheckMobileBindResponse> METHOD_CHECK_MOBILE_BIND =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "CheckMobileBind"),
          ProtoLiteUtils.marshaller(User.CheckMobileBindRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.CheckMobileBindResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.BindThirdPartyRequest,
      User.BindThirdPartyResponse> METHOD_BIND_THIRD_PARTY =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "BindThirdParty"),
          ProtoLiteUtils.marshaller(User.BindThirdPartyRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.BindThirdPartyResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.AddUserAddressRequest,
      User.AddUserAddressResponse> METHOD_ADD_USER_ADDRESS =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "AddUserAddress"),
          ProtoLiteUtils.marshaller(User.AddUserAddressRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.AddUserAddressResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.GetUserAddressRequest,
      User.GetUserAddressResponse> METHOD_GET_USER_ADDRESS =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "GetUserAddress"),
          ProtoLiteUtils.marshaller(User.GetUserAddressRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.GetUserAddressResponse.getDefaultInstance()));
  public static final MethodDescriptor<User.GetUserBriefRequest,
      User.GetUserBriefResponse> METHOD_GET_USER_BRIEF =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "GetUserBrief"),
          ProtoLiteUtils.marshaller(User.GetUserBriefRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.GetUserBriefResponse.getDefaultInstance()));
  /**
   * Last descriptor. Each descriptor must appear both in getServiceDescriptor and in bindService;
   * if one is registered in bindService but missing from the service descriptor, or the reverse,
   * building the ServerServiceDefinition fails.
   */
  public static final MethodDescriptor<User.SetPushTokenRequest,
      User.SetPushTokenResponse> METHOD_SET_PUSH_TOKEN =
      MethodDescriptor.create(
          MethodDescriptor.MethodType.UNARY,
          generateFullMethodName(
              "im.yixin.family.protobuf.UserService", "SetPushToken"),
          ProtoLiteUtils.marshaller(User.SetPushTokenRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(User.SetPushTokenResponse.getDefaultInstance()));

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static UserServiceStub newStub(io.grpc.Channel channel) {
    // Each call builds a new stub over the given channel with default CallOptions. The channel is
    // shared, and the stub does not shut it down.
    return new UserServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static UserServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same channel rules as newStub. This stub's calls hold the calling thread until the server
    // answers or the call fails.
    return new UserServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary and streaming output calls on the service
   */
  public static UserServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same channel rules as newStub. Calls return at once with a future that completes when the
    // response or error arrives.
    return new UserServiceFutureStub(channel);
  }

  /**
   * Server-side base class. A subclass overrides the calls it serves, and bindService turns that
   * instance into a ServerServiceDefinition to register with a server. A call left unoverridden
   * still reaches the server, but it ends in an UNIMPLEMENTED status instead of a response.
   */
  public static abstract class UserServiceImplBase implements BindableService {

    public void prepare(User.UserPrepareRequest request,
        StreamObserver<User.UserPrepareResponse> responseObserver) {
      // Default body. asyncUnimplementedUnaryCall closes responseObserver with Status
      // UNIMPLEMENTED naming METHOD_PREPARE, so a client calling Prepare gets that error rather
      // than waiting. An override should call onNext once and then onCompleted, or call onError.
      asyncUnimplementedUnaryCall(METHOD_PREPARE, responseObserver);
    }

    public void login(User.UserLoginRequest request,
        StreamObserver<User.UserLoginResponse> responseObserver) {
      // Each default below works the same way, passing its own descriptor so that the error status
      // names the right method.
      asyncUnimplementedUnaryCall(METHOD_LOGIN, responseObserver);
    }

    public void askForVerifyUser(User.UserAskForVerifyRequest request,
        StreamObserver<User.UserAskForVerifyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_ASK_FOR_VERIFY_USER, responseObserver);
    }

    public void verifyCode(User.UserVerifyCodeRequest request,
        StreamObserver<User.UserVerifyCodeResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_VERIFY_CODE, responseObserver);
    }

    public void changePassword(User.UserChangePwdRequest request,
        StreamObserver<User.UserChangePwdResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_CHANGE_PASSWORD, responseObserver);
    }

    public void logout(User.UserLogoutRequest request,
        StreamObserver<User.UserLogoutResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_LOGOUT, responseObserver);
    }

    public void setUserInfo(User.SetUserInfoRequest request,
        StreamObserver<User.UserSetUserInfoResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_SET_USER_INFO, responseObserver);
    }

    public void getUserInfo(User.UserGetUserInfoRequest request,
        StreamObserver<User.UserGetUserInfoResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_USER_INFO, responseObserver);
    }

    public void getMultiUserInfo(User.UserGetMultiUserInfoRequest request,
        StreamObserver<User.UserGetMultiUserInfoResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_MULTI_USER_INFO, responseObserver);
    }

    public void checkMobileBind(User.CheckMobileBindRequest request,
        StreamObserver<User.CheckMobileBindResponse> responseObserver) {
      // An override that never completes or fails responseObserver leaves the client waiting until
      // its deadline, if it set one.
      asyncUnimplementedUnaryCall(METHOD_CHECK_MOBILE_BIND, responseObserver);
    }

    public void bindThirdParty(User.BindThirdPartyRequest request,
        StreamObserver<User.BindThirdPartyResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_BIND_THIRD_PARTY, responseObserver);
    }

    public void addUserAddress(User.AddUserAddressRequest request,
        StreamObserver<User.AddUserAddressResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_ADD_USER_ADDRESS, responseObserver);
    }

    public void getUserAddress(User.GetUserAddressRequest request,
        StreamObserver<User.GetUserAddressResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_USER_ADDRESS, responseObserver);
    }

    public void getUserBrief(User.GetUserBriefRequest request,
        StreamObserver<User.GetUserBriefResponse> responseObserver) {
      asyncUnimplementedUnaryCall(METHOD_GET_USER_BRIEF, responseObserver);
    }

    public void setPushToken(User.SetPushTokenRequest request,
        StreamObserver<User.SetPushTokenResponse> responseObserver) {
      // Last default. Overriding it without calling onCompleted, or after calling onError, breaks
      // the one-response-per-call rule that every unary method here relies on.
      asyncUnimplementedUnaryCall(METHOD_SET_PUSH_TOKEN, responseObserver);
    }

    /**
     * Builds the server definition from getServiceDescriptor plus one handler per method. Every
     * handler receives this same instance, so all fifteen calls dispatch to the overrides of one
     * object. The ids passed here must match both the METHODID constants and the cases in
     * MethodHandlers.invoke.
     */
    @java.lang.Override public ServerServiceDefinition bindService() {
      // Worked path for a Login call: the server matches the path ending in /Login to
      // METHOD_LOGIN, and that descriptor's marshaller decodes a UserLoginRequest. asyncUnaryCall
      // then invokes the MethodHandlers built with METHODID_LOGIN, whose value is 1. Case 1 of the
      // switch calls this.login with the request and a response observer.
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_PREPARE,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserPrepareRequest,
                User.UserPrepareResponse>(
                  this, METHODID_PREPARE)))
          .addMethod(
            METHOD_LOGIN,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserLoginRequest,
                User.UserLoginResponse>(
                  this, METHODID_LOGIN)))
          .addMethod(
            METHOD_ASK_FOR_VERIFY_USER,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserAskForVerifyRequest,
                User.UserAskForVerifyResponse>(
                  this, METHODID_ASK_FOR_VERIFY_USER)))
          .addMethod(
            METHOD_VERIFY_CODE,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserVerifyCodeRequest,
                User.UserVerifyCodeResponse>(
                  this, METHODID_VERIFY_CODE)))
          .addMethod(
            METHOD_CHANGE_PASSWORD,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserChangePwdRequest,
                User.UserChangePwdResponse>(
                  this, METHODID_CHANGE_PASSWORD)))
          .addMethod(
            METHOD_LOGOUT,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserLogoutRequest,
                User.UserLogoutResponse>(
                  this, METHODID_LOGOUT)))
          .addMethod(
            METHOD_SET_USER_INFO,
            asyncUnaryCall(
              new MethodHandlers<
                User.SetUserInfoRequest,
                User.UserSetUserInfoResponse>(
                  this, METHODID_SET_USER_INFO)))
          .addMethod(
            METHOD_GET_USER_INFO,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserGetUserInfoRequest,
                User.UserGetUserInfoResponse>(
                  this, METHODID_GET_USER_INFO)))
          .addMethod(
            METHOD_GET_MULTI_USER_INFO,
            asyncUnaryCall(
              new MethodHandlers<
                User.UserGetMultiUserInfoRequest,
                User.UserGetMultiUserInfoResponse>(
                  this, METHODID_GET_MULTI_USER_INFO)))
          .addMethod(
            METHOD_CHECK_MOBILE_BIND,
            asyncUnaryCall(
              new MethodHandlers<
                User.CheckMobileBindRequest,
                User.CheckMobileBindResponse>(
                  this, METHODID_CHECK_MOBILE_BIND)))
          .addMethod(
            METHOD_BIND_THIRD_PARTY,
            asyncUnaryCall(
              new MethodHandlers<
                User.BindThirdPartyRequest,
                User.BindThirdPartyResponse>(
                  this, METHODID_BIND_THIRD_PARTY)))
          .addMethod(
            METHOD_ADD_USER_ADDRESS,
            asyncUnaryCall(
              new MethodHandlers<
                User.AddUserAddressRequest,
                User.AddUserAddressResponse>(
                  this, METHODID_ADD_USER_ADDRESS)))
          .addMethod(
            METHOD_GET_USER_ADDRESS,
            asyncUnaryCall(
              new MethodHandlers<
                User.GetUserAddressRequest,
                User.GetUserAddressResponse>(
                  this, METHODID_GET_USER_ADDRESS)))
          .addMethod(
            METHOD_GET_USER_BRIEF,
            asyncUnaryCall(
              new MethodHandlers<
                User.GetUserBriefRequest,
                User.GetUserBriefResponse>(
                  this, METHODID_GET_USER_BRIEF)))
          .addMethod(
            METHOD_SET_PUSH_TOKEN,
            asyncUnaryCall(
              new MethodHandlers<
                User.SetPushTokenRequest,
                User.SetPushTokenResponse>(
                  this, METHODID_SET_PUSH_TOKEN)))
          .build();
    }
  }

  /**
   * Stub whose calls return at once and report the outcome to a StreamObserver. Instances are
   * immutable, so a change such as a new deadline produces a new stub through build.
   */
  public static final class UserServiceStub extends AbstractStub<UserServiceStub> {
    private UserServiceStub(io.grpc.Channel channel) {
      // Starts with default CallOptions. Only newStub calls this constructor.
      super(channel);
    }

    private UserServiceStub(io.grpc.Channel channel,
        CallOptions callOptions) {
      // Carries the options of a derived stub and is reached only through build.
      super(channel, callOptions);
    }

    @Override
    protected UserServiceStub build(io.grpc.Channel channel,
        CallOptions callOptions) {
      // AbstractStub calls build when a with-method such as withDeadlineAfter needs a copy. The
      // copy must be of this concrete type so that the service methods remain callable on it.
      return new UserServiceStub(channel, callOptions);
    }

    public void prepare(User.UserPrepareRequest request,
        StreamObserver<User.UserPrepareResponse> responseObserver) {
      // Opens a fresh ClientCall for each invocation using this stub's options and sends the
      // single request. The outcome arrives through responseObserver: onNext with the response
      // then onCompleted, or onError with the failure status.
      asyncUnaryCall(
          getChannel().newCall(METHOD_PREPARE, getCallOptions()), request, responseObserver);
    }

    public void login(User.UserLoginRequest request,
        StreamObserver<User.UserLoginResponse> responseObserver) {
      // Each remaining async method follows the same pattern and differs only in its descriptor
      // and message types.
      asyncUnaryCall(
          getChannel().newCall(METHOD_LOGIN, getCallOptions()), request, responseObserver);
    }

    public void askForVerifyUser(User.UserAskForVerifyRequest request,
        StreamObserver<User.UserAskForVerifyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_ASK_FOR_VERIFY_USER, getCallOptions()), request, responseObserver);
    }

    public void verifyCode(User.UserVerifyCodeRequest request,
        StreamObserver<User.UserVerifyCodeResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_VERIFY_CODE, getCallOptions()), request, responseObserver);
    }

    public void changePassword(User.UserChangePwdRequest request,
        StreamObserver<User.UserChangePwdResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_CHANGE_PASSWORD, getCallOptions()), request, responseObserver);
    }

    public void logout(User.UserLogoutRequest request,
        StreamObserver<User.UserLogoutResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_LOGOUT, getCallOptions()), request, responseObserver);
    }

    public void setUserInfo(User.SetUserInfoRequest request,
        StreamObserver<User.UserSetUserInfoResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_SET_USER_INFO, getCallOptions()), request, responseObserver);
    }

    public void getUserInfo(User.UserGetUserInfoRequest request,
        StreamObserver<User.UserGetUserInfoResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_USER_INFO, getCallOptions()), request, responseObserver);
    }

    public void getMultiUserInfo(User.UserGetMultiUserInfoRequest request,
        StreamObserver<User.UserGetMultiUserInfoResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_MULTI_USER_INFO, getCallOptions()), request, responseObserver);
    }

    public void checkMobileBind(User.CheckMobileBindRequest request,
        StreamObserver<User.CheckMobileBindResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_CHECK_MOBILE_BIND, getCallOptions()), request, responseObserver);
    }

    public void bindThirdParty(User.BindThirdPartyRequest request,
        StreamObserver<User.BindThirdPartyResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_BIND_THIRD_PARTY, getCallOptions()), request, responseObserver);
    }

    public void addUserAddress(User.AddUserAddressRequest request,
        StreamObserver<User.AddUserAddressResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_ADD_USER_ADDRESS, getCallOptions()), request, responseObserver);
    }

    public void getUserAddress(User.GetUserAddressRequest request,
        StreamObserver<User.GetUserAddressResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_USER_ADDRESS, getCallOptions()), request, responseObserver);
    }

    public void getUserBrief(User.GetUserBriefRequest request,
        StreamObserver<User.GetUserBriefResponse> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(METHOD_GET_USER_BRIEF, getCallOptions()), request, responseObserver);
    }

    public void setPushToken(User.SetPushTokenRequest request,
        StreamObserver<User.SetPushTokenResponse> responseObserver) {
      // As with every async call here, a failure such as an unreachable server or an UNIMPLEMENTED
      // status is not thrown from this method; it arrives in responseObserver.onError.
      asyncUnaryCall(
          getChannel().newCall(METHOD_SET_PUSH_TOKEN, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Stub whose calls wait for the response on the caller's thread and throw on failure instead of
   * returning.
   */
  public static final class UserServiceBlockingStub extends AbstractStub<UserServiceBlockingStub> {
    private UserServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private UserServiceBlockingStub(io.grpc.Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected UserServiceBlockingStub build(io.grpc.Channel channel,
        CallOptions callOptions) {
      // Same copy rule as the async stub's build, keeping the blocking return types on derived
      // stubs.
      return new UserServiceBlockingStub(channel, callOptions);
    }

    public User.UserPrepareResponse prepare(User.UserPrepareRequest request) {
      // blockingUnaryCall sends the request, waits for the one response and returns it. A non-OK
      // status is thrown as StatusRuntimeException, and a deadline set with withDeadlineAfter
      // bounds how long the call waits.
      return blockingUnaryCall(
          getChannel(), METHOD_PREPARE, getCallOptions(), request);
    }

    public User.UserLoginResponse login(User.UserLoginRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_LOGIN, getCallOptions(), request);
    }

    public User.UserAskForVerifyResponse askForVerifyUser(User.UserAskForVerifyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_ASK_FOR_VERIFY_USER, getCallOptions(), request);
    }

    public User.UserVerifyCodeResponse verifyCode(User.UserVerifyCodeRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_VERIFY_CODE, getCallOptions(), request);
    }

    public User.UserChangePwdResponse changePassword(User.UserChangePwdRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_CHANGE_PASSWORD, getCallOptions(), request);
    }

    public User.UserLogoutResponse logout(User.UserLogoutRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_LOGOUT, getCallOptions(), request);
    }

    public User.UserSetUserInfoResponse setUserInfo(User.SetUserInfoRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_SET_USER_INFO, getCallOptions(), request);
    }

    public User.UserGetUserInfoResponse getUserInfo(User.UserGetUserInfoRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_USER_INFO, getCallOptions(), request);
    }

    public User.UserGetMultiUserInfoResponse getMultiUserInfo(User.UserGetMultiUserInfoRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_MULTI_USER_INFO, getCallOptions(), request);
    }

    public User.CheckMobileBindResponse checkMobileBind(User.CheckMobileBindRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_CHECK_MOBILE_BIND, getCallOptions(), request);
    }

    public User.BindThirdPartyResponse bindThirdParty(User.BindThirdPartyRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_BIND_THIRD_PARTY, getCallOptions(), request);
    }

    public User.AddUserAddressResponse addUserAddress(User.AddUserAddressRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_ADD_USER_ADDRESS, getCallOptions(), request);
    }

    public User.GetUserAddressResponse getUserAddress(User.GetUserAddressRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_USER_ADDRESS, getCallOptions(), request);
    }

    public User.GetUserBriefResponse getUserBrief(User.GetUserBriefRequest request) {
      return blockingUnaryCall(
          getChannel(), METHOD_GET_USER_BRIEF, getCallOptions(), request);
    }

    public User.SetPushTokenResponse setPushToken(User.SetPushTokenRequest request) {
      // As with every blocking call here, the calling thread stays stalled for the whole round
      // trip, and without a deadline it waits as long as the channel does.
      return blockingUnaryCall(
          getChannel(), METHOD_SET_PUSH_TOKEN, getCallOptions(), request);
    }
  }

  /**
   * Stub whose calls return a ListenableFuture right away. The caller then attaches listeners or
   * waits on get.
   */
  public static final class UserServiceFutureStub extends AbstractStub<UserServiceFutureStub> {
    private UserServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private UserServiceFutureStub(io.grpc.Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected UserServiceFutureStub build(io.grpc.Channel channel,
        CallOptions callOptions) {
      // Same copy rule as the other stubs' build, keeping the future return types on derived
      // stubs.
      return new UserServiceFutureStub(channel, callOptions);
    }

    public ListenableFuture<User.UserPrepareResponse> prepare(
        User.UserPrepareRequest request) {
      // futureUnaryCall starts the call and returns a future that yields the response, or fails
      // with a StatusRuntimeException carrying the status. Cancelling the future cancels the call.
      return futureUnaryCall(
          getChannel().newCall(METHOD_PREPARE, getCallOptions()), request);
    }

    public ListenableFuture<User.UserLoginResponse> login(
        User.UserLoginRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_LOGIN, getCallOptions()), request);
    }

    public ListenableFuture<User.UserAskForVerifyResponse> askForVerifyUser(
        User.UserAskForVerifyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_ASK_FOR_VERIFY_USER, getCallOptions()), request);
    }

    public ListenableFuture<User.UserVerifyCodeResponse> verifyCode(
        User.UserVerifyCodeRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_VERIFY_CODE, getCallOptions()), request);
    }

    public ListenableFuture<User.UserChangePwdResponse> changePassword(
        User.UserChangePwdRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_CHANGE_PASSWORD, getCallOptions()), request);
    }

    public ListenableFuture<User.UserLogoutResponse> logout(
        User.UserLogoutRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_LOGOUT, getCallOptions()), request);
    }

    public ListenableFuture<User.UserSetUserInfoResponse> setUserInfo(
        User.SetUserInfoRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_SET_USER_INFO, getCallOptions()), request);
    }

    public ListenableFuture<User.UserGetUserInfoResponse> getUserInfo(
        User.UserGetUserInfoRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_USER_INFO, getCallOptions()), request);
    }

    public ListenableFuture<User.UserGetMultiUserInfoResponse> getMultiUserInfo(
        User.UserGetMultiUserInfoRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_MULTI_USER_INFO, getCallOptions()), request);
    }

    public ListenableFuture<User.CheckMobileBindResponse> checkMobileBind(
        User.CheckMobileBindRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_CHECK_MOBILE_BIND, getCallOptions()), request);
    }

    public ListenableFuture<User.BindThirdPartyResponse> bindThirdParty(
        User.BindThirdPartyRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_BIND_THIRD_PARTY, getCallOptions()), request);
    }

    public ListenableFuture<User.AddUserAddressResponse> addUserAddress(
        User.AddUserAddressRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_ADD_USER_ADDRESS, getCallOptions()), request);
    }

    public ListenableFuture<User.GetUserAddressResponse> getUserAddress(
        User.GetUserAddressRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_USER_ADDRESS, getCallOptions()), request);
    }

    public ListenableFuture<User.GetUserBriefResponse> getUserBrief(
        User.GetUserBriefRequest request) {
      return futureUnaryCall(
          getChannel().newCall(METHOD_GET_USER_BRIEF, getCallOptions()), request);
    }

    public ListenableFuture<User.SetPushTokenResponse> setPushToken(
        User.SetPushTokenRequest request) {
      // Same shape as the other future calls, for the push token message pair. When such a future
      // fails, waiting on get reports the status wrapped in an ExecutionException.
      return futureUnaryCall(
          getChannel().newCall(METHOD_SET_PUSH_TOKEN, getCallOptions()), request);
    }
  }

  /**
   * Ids that tie each handler to a switch case, running from 0 to 14. They must stay distinct,
   * because bindService passes them in and MethodHandlers.invoke switches on them; two equal ids
   * would route two methods to one override.
   */
  private static final int METHODID_PREPARE = 0;
  private static final int METHODID_LOGIN = 1;
  private static final int METHODID_ASK_FOR_VERIFY_USER = 2;
  private static final int METHODID_VERIFY_CODE = 3;
  private static final int METHODID_CHANGE_PASSWORD = 4;
  private static final int METHODID_LOGOUT = 5;
  private static final int METHODID_SET_USER_INFO = 6;
  private static final int METHODID_GET_USER_INFO = 7;
  private static final int METHODID_GET_MULTI_USER_INFO = 8;
  private static final int METHODID_CHECK_MOBILE_BIND = 9;
  private static final int METHODID_BIND_THIRD_PARTY = 10;
  private static final int METHODID_ADD_USER_ADDRESS = 11;
  private static final int METHODID_GET_USER_ADDRESS = 12;
  private static final int METHODID_GET_USER_BRIEF = 13;
  private static final int METHODID_SET_PUSH_TOKEN = 14;

  /**
   * One dispatcher type serves all methods, and the id chosen in bindService decides which
   * override of serviceImpl runs. It implements all four handler interfaces, but bindService wraps
   * each instance with asyncUnaryCall, which calls the two-argument invoke.
   */
  private static class MethodHandlers<Req, Resp> implements
      UnaryMethod<Req, Resp>,
      ServerStreamingMethod<Req, Resp>,
      ClientStreamingMethod<Req, Resp>,
      BidiStreamingMethod<Req, Resp> {
    /**
     * The instance bindService was called on, shared by every handler in that definition.
     */
    private final UserServiceImplBase serviceImpl;
    /**
     * One of the METHODID constants, fixed for the life of the handler.
     */
    private final int methodId;

    public MethodHandlers(UserServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * The unchecked casts hold because each handler is built with the id that matches its
     * descriptor, so the request was decoded by that descriptor's marshaller. An id paired with
     * the wrong descriptor would fail here with ClassCastException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_PREPARE:
          serviceImpl.prepare((User.UserPrepareRequest) request,
              (StreamObserver<User.UserPrepareResponse>) responseObserver);
          break;
        case METHODID_LOGIN:
          serviceImpl.login((User.UserLoginRequest) request,
              (StreamObserver<User.UserLoginResponse>) responseObserver);
          break;
        case METHODID_ASK_FOR_VERIFY_USER:
          serviceImpl.askForVerifyUser((User.UserAskForVerifyRequest) request,
              (StreamObserver<User.UserAskForVerifyResponse>) responseObserver);
          break;
        case METHODID_VERIFY_CODE:
          serviceImpl.verifyCode((User.UserVerifyCodeRequest) request,
              (StreamObserver<User.UserVerifyCodeResponse>) responseObserver);
          break;
        case METHODID_CHANGE_PASSWORD:
          serviceImpl.changePassword((User.UserChangePwdRequest) request,
              (StreamObserver<User.UserChangePwdResponse>) responseObserver);
          break;
        case METHODID_LOGOUT:
          serviceImpl.logout((User.UserLogoutRequest) request,
              (StreamObserver<User.UserLogoutResponse>) responseObserver);
          break;
        case METHODID_SET_USER_INFO:
          serviceImpl.setUserInfo((User.SetUserInfoRequest) request,
              (StreamObserver<User.UserSetUserInfoResponse>) responseObserver);
          break;
        case METHODID_GET_USER_INFO:
          serviceImpl.getUserInfo((User.UserGetUserInfoRequest) request,
              (StreamObserver<User.UserGetUserInfoResponse>) responseObserver);
          break;
        case METHODID_GET_MULTI_USER_INFO:
          serviceImpl.getMultiUserInfo((User.UserGetMultiUserInfoRequest) request,
              (StreamObserver<User.UserGetMultiUserInfoResponse>) responseObserver);
          break;
        case METHODID_CHECK_MOBILE_BIND:
          serviceImpl.checkMobileBind((User.CheckMobileBindRequest) request,
              (StreamObserver<User.CheckMobileBindResponse>) responseObserver);
          break;
        case METHODID_BIND_THIRD_PARTY:
          serviceImpl.bindThirdParty((User.BindThirdPartyRequest) request,
              (StreamObserver<User.BindThirdPartyResponse>) responseObserver);
          break;
        case METHODID_ADD_USER_ADDRESS:
          serviceImpl.addUserAddress((User.AddUserAddressRequest) request,
              (StreamObserver<User.AddUserAddressResponse>) responseObserver);
          break;
        case METHODID_GET_USER_ADDRESS:
          serviceImpl.getUserAddress((User.GetUserAddressRequest) request,
              (StreamObserver<User.GetUserAddressResponse>) responseObserver);
          break;
        case METHODID_GET_USER_BRIEF:
          serviceImpl.getUserBrief((User.GetUserBriefRequest) request,
              (StreamObserver<User.GetUserBriefResponse>) responseObserver);
          break;
        case METHODID_SET_PUSH_TOKEN:
          serviceImpl.setPushToken((User.SetPushTokenRequest) request,
              (StreamObserver<User.SetPushTokenResponse>) responseObserver);
          break;
        default:
          // Reached only by an id that has no case; the ids bindService passes in always have one.
          throw new AssertionError();
      }
    }

    /**
     * Overload required by the ServerStreaming, ClientStreaming and BidiStreaming method
     * interfaces, which return a request observer instead of taking a request. The switch has only
     * a default, so any methodId reaching it ends in AssertionError.
     */
    @Override
    @SuppressWarnings("unchecked")
    public StreamObserver<Req> invoke(StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Returns a new ServiceDescriptor on each call, listing all fifteen descriptors. bindService
   * uses it to check that the set of handlers and the set of methods match.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    // The order of this list does not affect dispatch, which goes by full method name. The
    // constructor rejects a descriptor whose service part differs from SERVICE_NAME.
    return new ServiceDescriptor(SERVICE_NAME,
        METHOD_PREPARE,
        METHOD_LOGIN,
        METHOD_ASK_FOR_VERIFY_USER,
        METHOD_VERIFY_CODE,
        METHOD_CHANGE_PASSWORD,
        METHOD_LOGOUT,
        METHOD_SET_USER_INFO,
        METHOD_GET_USER_INFO,
        METHOD_GET_MULTI_USER_INFO,
        METHOD_CHECK_MOBILE_BIND,
        METHOD_BIND_THIRD_PARTY,
        METHOD_ADD_USER_ADDRESS,
        METHOD_GET_USER_ADDRESS,
        METHOD_GET_USER_BRIEF,
        METHOD_SET_PUSH_TOKEN);
  }
}
