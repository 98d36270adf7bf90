/*
 * Provides the client and server plumbing for a gRPC service whose fourteen methods are all unary
 * and carry lite protobuf messages nested in Feed. Each static MethodDescriptor pairs a wire name
 * such as "im.yixin.family.protobuf.FeedService/AddFeed" with request and response marshallers,
 * and the stubs, the server base and the service descriptor all refer to these descriptors.
 * Clients pick a callback, blocking or future stub over a Channel. Servers subclass
 * FeedServiceImplBase, whose bindService routes each descriptor to a MethodHandlers object with an
 * integer id, and that object's switch calls the matching override. Adding or removing a method
 * means updating the descriptors, ids, addMethod chain, switch and descriptor list together.
 */
package im.yixin.family.protobuf;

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

/**
 * Acts only as a namespace: every member is static or a nested type, and the private constructor
 * below prevents instances. Client code gets stubs from the three factory methods. Server code
 * extends FeedServiceImplBase.
 */
public class FeedServiceGrpc {

  /**
   * Private and empty, so the holder class cannot be instantiated; everything is reached
   * statically.
   */
  private FeedServiceGrpc() {}

  /**
   * The service name handed to the ServiceDescriptor in getServiceDescriptor. The descriptors
   * above repeat the same text as a literal rather than reading this constant, so renaming the
   * service means changing this value and all fourteen literals to the same string, or the method
   * names will no longer match the service they are listed under.
   */
  public static final String SERVICE_NAME = "im.yixin.family.protobuf.FeedService";

  // Static method descriptors that strictly reflect the proto.
  public static final MethodDescriptor<Feed.AddFeedRequest,
      Feed.AddFeedResponse> METHOD_ADD_FEED =
      MethodDescriptor.<Feed.AddFeedRequest, Feed.AddFeedResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "AddFeed"),
          ProtoLiteUtils.marshaller(Feed.AddFeedRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.AddFeedResponse.getDefaultInstance()));
  /**
   * generateFullMethodName joins service and method with a slash, giving
   * "im.yixin.family.protobuf.FeedService/DeleteFeed"; that path is what client and server match
   * on. Each marshaller is built from the message's default instance, which lets ProtoLiteUtils
   * parse incoming bytes into that exact message class.
   */
  public static final MethodDescriptor<Feed.DeleteFeedRequest,
      Feed.DeleteFeedResponse> METHOD_DELETE_FEED =
      MethodDescriptor.<Feed.DeleteFeedRequest, Feed.DeleteFeedResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "DeleteFeed"),
          ProtoLiteUtils.marshaller(Feed.DeleteFeedRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.DeleteFeedResponse.getDefaultInstance()));
  /**
   * MethodType.UNARY tells the runtime to expect exactly one request and one response message per
   * call; every descriptor in this class uses it, which is why only unary helpers appear in the
   * stubs and in bindService.
   */
  public static final MethodDescriptor<Feed.GetFeedDetailRequest,
      Feed.GetFeedDetailResponse> METHOD_GET_FEED_DETAIL =
      MethodDescriptor.<Feed.GetFeedDetailRequest, Feed.GetFeedDetailResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetFeedDetail"),
          ProtoLiteUtils.marshaller(Feed.GetFeedDetailRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetFeedDetailResponse.getDefaultInstance()));
  /**
   * The Java message types and the wire method name are independent. A rename of the Java classes
   * leaves the network contract unchanged as long as the string "GetFeedByIds" and the message
   * encoding stay the same.
   */
  public static final MethodDescriptor<Feed.GetFeedByIdsRequest,
      Feed.GetFeedByIdsResponse> METHOD_GET_FEED_BY_IDS =
      MethodDescriptor.<Feed.GetFeedByIdsRequest, Feed.GetFeedByIdsResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetFeedByIds"),
          ProtoLiteUtils.marshaller(Feed.GetFeedByIdsRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetFeedByIdsResponse.getDefaultInstance()));
  /**
   * Both marshallers come from Feed message defaults, so request and response travel as protobuf
   * lite bytes. A peer that uses full protobuf still reads the same wire format.
   */
  public static final MethodDescriptor<Feed.AddCommentRequest,
      Feed.AddCommentResponse> METHOD_ADD_COMMENT =
      MethodDescriptor.<Feed.AddCommentRequest, Feed.AddCommentResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "AddComment"),
          ProtoLiteUtils.marshaller(Feed.AddCommentRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.AddCommentResponse.getDefaultInstance()));
  /**
   * The response type for this descriptor must be the one the server override writes to its
   * observer. The unchecked cast in MethodHandlers relies on this pairing to hold.
   */
  public static final MethodDescriptor<Feed.DeleteCommentRequest,
      Feed.DeleteCommentResponse> METHOD_DELETE_COMMENT =
      MethodDescriptor.<Feed.DeleteCommentRequest, Feed.DeleteCommentResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "DeleteComment"),
          ProtoLiteUtils.marshaller(Feed.DeleteCommentRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.DeleteCommentResponse.getDefaultInstance()));
  /**
   * Carries a request whose Java class is GetCommentByIdsRequest. The nearby comment methods use
   * shorter "Comm" class names, so the class name cannot be used to predict the wire name.
   */
  public static final MethodDescriptor<Feed.GetCommentByIdsRequest,
      Feed.GetCommentByIdsResponse> METHOD_GET_COMMENT_BY_IDS =
      MethodDescriptor.<Feed.GetCommentByIdsRequest, Feed.GetCommentByIdsResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetCommentByIds"),
          ProtoLiteUtils.marshaller(Feed.GetCommentByIdsRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetCommentByIdsResponse.getDefaultInstance()));
  /**
   * The Java classes are named GetCommByFeedId..., while the wire name is "GetCommentByFeedId".
   * Callers and servers match on the wire string, so that string is what must agree with the
   * service definition on the other end.
   */
  public static final MethodDescriptor<Feed.GetCommByFeedIdRequest,
      Feed.GetCommByFeedIdResponse> METHOD_GET_COMMENT_BY_FEED_ID =
      MethodDescriptor.<Feed.GetCommByFeedIdRequest, Feed.GetCommByFeedIdResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetCommentByFeedId"),
          ProtoLiteUtils.marshaller(Feed.GetCommByFeedIdRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetCommByFeedIdResponse.getDefaultInstance()));
  /**
   * Same split as the previous descriptor: the classes use "CommByCommId" and the path ends in
   * "/GetCommentByCommId". Keep the string unchanged unless every peer changes with it.
   */
  public static final MethodDescriptor<Feed.GetCommByCommIdRequest,
      Feed.GetCommByCommIdResponse> METHOD_GET_COMMENT_BY_COMM_ID =
      MethodDescriptor.<Feed.GetCommByCommIdRequest, Feed.GetCommByCommIdResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetCommentByCommId"),
          ProtoLiteUtils.marshaller(Feed.GetCommByCommIdRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetCommByCommIdResponse.getDefaultInstance()));
  /**
   * One of three stream-related descriptors. This one and the next two differ only in name and
   * message types; the handling code treats them identically.
   */
  public static final MethodDescriptor<Feed.GetMainStreamFeedsRequest,
      Feed.GetMainStreamFeedsResponse> METHOD_GET_MAIN_STREAM_FEEDS =
      MethodDescriptor.<Feed.GetMainStreamFeedsRequest, Feed.GetMainStreamFeedsResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetMainStreamFeeds"),
          ProtoLiteUtils.marshaller(Feed.GetMainStreamFeedsRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetMainStreamFeedsResponse.getDefaultInstance()));
  /**
   * Wire name "GetFreshStreamFeeds". Its id in the switch is METHODID_GET_FRESH_STREAM_FEEDS (10);
   * the count variant below uses a separate id (11), so the two cannot be confused even though
   * their names share a prefix.
   */
  public static final MethodDescriptor<Feed.GetFreshStreamFeedsRequest,
      Feed.GetFreshStreamFeedsResponse> METHOD_GET_FRESH_STREAM_FEEDS =
      MethodDescriptor.<Feed.GetFreshStreamFeedsRequest, Feed.GetFreshStreamFeedsResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetFreshStreamFeeds"),
          ProtoLiteUtils.marshaller(Feed.GetFreshStreamFeedsRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetFreshStreamFeedsResponse.getDefaultInstance()));
  /**
   * The count variant has its own request and response messages, so it is a separate RPC rather
   * than a flag on the previous one.
   */
  public static final MethodDescriptor<Feed.GetFreshStreamFeedsCountRequest,
      Feed.GetFreshStreamFeedsCountResponse> METHOD_GET_FRESH_STREAM_FEEDS_COUNT =
      MethodDescriptor.<Feed.GetFreshStreamFeedsCountRequest, Feed.GetFreshStreamFeedsCountResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetFreshStreamFeedsCount"),
          ProtoLiteUtils.marshaller(Feed.GetFreshStreamFeedsCountRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetFreshStreamFeedsCountResponse.getDefaultInstance()));
  /**
   * Its server override has no javadoc in FeedServiceImplBase; the descriptor is the only place
   * that fixes its wire name, "GetFeedMessages".
   */
  public static final MethodDescriptor<Feed.GetFeedMessagesRequest,
      Feed.GetFeedMessagesResponse> METHOD_GET_FEED_MESSAGES =
      MethodDescriptor.<Feed.GetFeedMessagesRequest, Feed.GetFeedMessagesResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "GetFeedMessages"),
          ProtoLiteUtils.marshaller(Feed.GetFeedMessagesRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.GetFeedMessagesResponse.getDefaultInstance()));
  /**
   * Last descriptor. It must stay in the getServiceDescriptor list and in the bindService chain,
   * and METHODID_CLEAN_FEED_MESSAGES (13) must keep its own case in the switch.
   */
  public static final MethodDescriptor<Feed.CleanFeedMessagesRequest,
      Feed.CleanFeedMessagesResponse> METHOD_CLEAN_FEED_MESSAGES =
      MethodDescriptor.<Feed.CleanFeedMessagesRequest, Feed.CleanFeedMessagesResponse>create(
          MethodDescriptor.MethodType.UNARY,
          MethodDescriptor.generateFullMethodName(
              "im.yixin.family.protobuf.FeedService", "CleanFeedMessages"),
          ProtoLiteUtils.marshaller(Feed.CleanFeedMessagesRequest.getDefaultInstance()),
          ProtoLiteUtils.marshaller(Feed.CleanFeedMessagesResponse.getDefaultInstance()));

  /**
   * 创建异步stub；调用为非阻塞
   */
  public static FeedServiceStub newStub(Channel channel) {
    // Each call on the returned stub returns immediately. Its result arrives on the caller's
    // StreamObserver as a single onNext followed by onCompleted, or as a single onError.
    return new FeedServiceStub(channel);
  }

  /**
   * 创建阻塞stub
   */
  public static FeedServiceBlockingStub newBlockingStub(
      Channel channel) {
    // Calls on this stub hold the calling thread until the server answers or the call fails. Avoid
    // it on threads that must not block, such as UI or event-loop threads.
    return new FeedServiceBlockingStub(channel);
  }

  /**
   * 创建future类型的stub；调用为非阻塞，返回一个future;
   */
  public static FeedServiceFutureStub newFutureStub(
      Channel channel) {
    // Each call returns a ListenableFuture at once. Listeners or get() then see the response or
    // the failure.
    return new FeedServiceFutureStub(channel);
  }

  /**
   * <pre>
   ** Feed服务
   * </pre>
   */
  public static abstract class FeedServiceImplBase implements BindableService {

    /**
     * The default answers with an UNIMPLEMENTED status on the observer instead of throwing. That
     * way a subclass can override only the RPCs it supports, and clients of the others receive a
     * clean error.
     */
    public void addFeed(Feed.AddFeedRequest request,
        io.grpc.stub.StreamObserver<Feed.AddFeedResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_ADD_FEED, responseObserver);
    }

    /**
     * Overrides must finish the call through responseObserver, normally onNext followed by
     * onCompleted, or onError. A method that returns without doing either leaves the client
     * waiting until its deadline.
     */
    public void deleteFeed(Feed.DeleteFeedRequest request,
        io.grpc.stub.StreamObserver<Feed.DeleteFeedResponse> responseObserver) {
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_DELETE_FEED, responseObserver);
    }

    /**
     * <pre>
     * 获取单条Feed详情
     * </pre>
     */
    public void getFeedDetail(Feed.GetFeedDetailRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFeedDetailResponse> responseObserver) {
      // Runs on a gRPC server thread. Slow work inside an override delays that thread unless the
      // override hands the work off and completes the observer later.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_FEED_DETAIL, responseObserver);
    }

    /**
     * <pre>
     * 批量获取feed
     * </pre>
     */
    public void getFeedByIds(Feed.GetFeedByIdsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFeedByIdsResponse> responseObserver) {
      // Like every default here, this goes through asyncUnimplementedUnaryCall with its own
      // descriptor, so the error the client sees names the method that was called.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_FEED_BY_IDS, responseObserver);
    }

    /**
     * <pre>
     * 新增评论
     * </pre>
     */
    public void addComment(Feed.AddCommentRequest request,
        io.grpc.stub.StreamObserver<Feed.AddCommentResponse> responseObserver) {
      // To serve AddComment, override this method. The routing from the wire name to this method
      // is set up in bindService and is not affected by the override.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_ADD_COMMENT, responseObserver);
    }

    /**
     * <pre>
     * 删除评论
     * </pre>
     */
    public void deleteComment(Feed.DeleteCommentRequest request,
        io.grpc.stub.StreamObserver<Feed.DeleteCommentResponse> responseObserver) {
      // The request arrives already parsed by the DeleteCommentRequest marshaller; the override
      // never sees raw bytes.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_DELETE_COMMENT, responseObserver);
    }

    /**
     * <pre>
     * 根据评论id列表批量获取评论
     * </pre>
     */
    public void getCommentByIds(Feed.GetCommentByIdsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetCommentByIdsResponse> responseObserver) {
      // Reached through METHODID_GET_COMMENT_BY_IDS (6) in MethodHandlers.invoke.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_COMMENT_BY_IDS, responseObserver);
    }

    /**
     * <pre>
     * 根据feedid获取评论信息
     * </pre>
     */
    public void getCommentByFeedId(Feed.GetCommByFeedIdRequest request,
        io.grpc.stub.StreamObserver<Feed.GetCommByFeedIdResponse> responseObserver) {
      // Reached through METHODID_GET_COMMENT_BY_FEED_ID (7). The parameter type is
      // GetCommByFeedIdRequest even though the method name spells out "Comment".
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_COMMENT_BY_FEED_ID, responseObserver);
    }

    /**
     * <pre>
     * 根据评论id获取回复列表
     * </pre>
     */
    public void getCommentByCommId(Feed.GetCommByCommIdRequest request,
        io.grpc.stub.StreamObserver<Feed.GetCommByCommIdResponse> responseObserver) {
      // Reached through METHODID_GET_COMMENT_BY_COMM_ID (8), with a GetCommByCommIdRequest
      // argument.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_COMMENT_BY_COMM_ID, responseObserver);
    }

    /**
     * <pre>
     * 获取主feed流数据
     * </pre>
     */
    public void getMainStreamFeeds(Feed.GetMainStreamFeedsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetMainStreamFeedsResponse> responseObserver) {
      // Reached through METHODID_GET_MAIN_STREAM_FEEDS (9).
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_MAIN_STREAM_FEEDS, responseObserver);
    }

    /**
     * <pre>
     * 获取最新的feed流数据
     * </pre>
     */
    public void getFreshStreamFeeds(Feed.GetFreshStreamFeedsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFreshStreamFeedsResponse> responseObserver) {
      // Reached through METHODID_GET_FRESH_STREAM_FEEDS (10).
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_FRESH_STREAM_FEEDS, responseObserver);
    }

    public void getFreshStreamFeedsCount(Feed.GetFreshStreamFeedsCountRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFreshStreamFeedsCountResponse> responseObserver) {
      // Like the other defaults, this does not throw. It reports UNIMPLEMENTED through the
      // observer, so a server that leaves it alone still answers count requests, just with an
      // error status.
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_FRESH_STREAM_FEEDS_COUNT, responseObserver);
    }

    public void getFeedMessages(Feed.GetFeedMessagesRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFeedMessagesResponse> responseObserver) {
      // Reached through METHODID_GET_FEED_MESSAGES (12).
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_FEED_MESSAGES, responseObserver);
    }

    public void cleanFeedMessages(Feed.CleanFeedMessagesRequest request,
        io.grpc.stub.StreamObserver<Feed.CleanFeedMessagesResponse> responseObserver) {
      // Reached through METHODID_CLEAN_FEED_MESSAGES (13).
      ServerCalls.asyncUnimplementedUnaryCall(METHOD_CLEAN_FEED_MESSAGES, responseObserver);
    }

    /**
     * Builds the server-side table that the runtime uses to dispatch calls. Each addMethod pairs a
     * descriptor with asyncUnaryCall around a MethodHandlers that holds this instance and one id.
     * For example, a call to ".../GetFeedDetail" arrives with METHOD_GET_FEED_DETAIL, its handler
     * carries id 2, and the switch sends it to getFeedDetail. The descriptor list in
     * getServiceDescriptor and this chain must name the same methods.
     */
    @Override public ServerServiceDefinition bindService() {
      // Every handler receives the same this, so all fourteen RPCs share one service object and
      // any fields it holds. Overrides that touch shared state must allow for concurrent calls.
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_ADD_FEED,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.AddFeedRequest,
                Feed.AddFeedResponse>(
                  this, METHODID_ADD_FEED)))
          .addMethod(
            METHOD_DELETE_FEED,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.DeleteFeedRequest,
                Feed.DeleteFeedResponse>(
                  this, METHODID_DELETE_FEED)))
          .addMethod(
            METHOD_GET_FEED_DETAIL,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetFeedDetailRequest,
                Feed.GetFeedDetailResponse>(
                  this, METHODID_GET_FEED_DETAIL)))
          .addMethod(
            METHOD_GET_FEED_BY_IDS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetFeedByIdsRequest,
                Feed.GetFeedByIdsResponse>(
                  this, METHODID_GET_FEED_BY_IDS)))
          .addMethod(
            METHOD_ADD_COMMENT,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.AddCommentRequest,
                Feed.AddCommentResponse>(
                  this, METHODID_ADD_COMMENT)))
          .addMethod(
            METHOD_DELETE_COMMENT,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.DeleteCommentRequest,
                Feed.DeleteCommentResponse>(
                  this, METHODID_DELETE_COMMENT)))
          .addMethod(
            METHOD_GET_COMMENT_BY_IDS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetCommentByIdsRequest,
                Feed.GetCommentByIdsResponse>(
                  this, METHODID_GET_COMMENT_BY_IDS)))
          .addMethod(
            METHOD_GET_COMMENT_BY_FEED_ID,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetCommByFeedIdRequest,
                Feed.GetCommByFeedIdResponse>(
                  this, METHODID_GET_COMMENT_BY_FEED_ID)))
          .addMethod(
            METHOD_GET_COMMENT_BY_COMM_ID,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetCommByCommIdRequest,
                Feed.GetCommByCommIdResponse>(
                  this, METHODID_GET_COMMENT_BY_COMM_ID)))
          .addMethod(
            METHOD_GET_MAIN_STREAM_FEEDS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetMainStreamFeedsRequest,
                Feed.GetMainStreamFeedsResponse>(
                  this, METHODID_GET_MAIN_STREAM_FEEDS)))
          .addMethod(
            METHOD_GET_FRESH_STREAM_FEEDS,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetFreshStreamFeedsRequest,
                Feed.GetFreshStreamFeedsResponse>(
                  this, METHODID_GET_FRESH_STREAM_FEEDS)))
          .addMethod(
            METHOD_GET_FRESH_STREAM_FEEDS_COUNT,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetFreshStreamFeedsCountRequest,
                Feed.GetFreshStreamFeedsCountResponse>(
                  this, METHODID_GET_FRESH_STREAM_FEEDS_COUNT)))
          .addMethod(
            METHOD_GET_FEED_MESSAGES,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.GetFeedMessagesRequest,
                Feed.GetFeedMessagesResponse>(
                  this, METHODID_GET_FEED_MESSAGES)))
          .addMethod(
            METHOD_CLEAN_FEED_MESSAGES,
            ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Feed.CleanFeedMessagesRequest,
                Feed.CleanFeedMessagesResponse>(
                  this, METHODID_CLEAN_FEED_MESSAGES)))
          .build();
    }
  }

  /**
   * <pre>
   ** Feed服务
   * </pre>
   */
  public static final class FeedServiceStub extends AbstractStub<FeedServiceStub> {
    /**
     * Only reachable through newStub, so every instance starts with a channel and default
     * CallOptions.
     */
    private FeedServiceStub(Channel channel) {
      super(channel);
    }

    /**
     * Used by build when AbstractStub derives a copy with changed options, for example a deadline.
     * The original stub keeps its own options.
     */
    private FeedServiceStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub's with... methods call this to produce a new stub of the same concrete type on
     * the same channel with the new options. The copy stays a FeedServiceStub, so its typed call
     * methods remain available.
     */
    @Override
    protected FeedServiceStub build(Channel channel,
        CallOptions callOptions) {
      return new FeedServiceStub(channel, callOptions);
    }

    /**
     * Each invocation opens a fresh ClientCall with the stub's current CallOptions. A deadline set
     * through withDeadline therefore applies to every call made on the derived stub.
     */
    public void addFeed(Feed.AddFeedRequest request,
        io.grpc.stub.StreamObserver<Feed.AddFeedResponse> responseObserver) {
      // asyncUnaryCall starts the call, sends the single request, half-closes, and reports the
      // outcome only through responseObserver; nothing is thrown here for server-side failures.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_ADD_FEED, getCallOptions()), request, responseObserver);
    }

    public void deleteFeed(Feed.DeleteFeedRequest request,
        io.grpc.stub.StreamObserver<Feed.DeleteFeedResponse> responseObserver) {
      // A failure such as a network error or a server status arrives as onError on the observer;
      // that is the only place the caller learns the delete did not succeed.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_FEED, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 获取单条Feed详情
     * </pre>
     */
    public void getFeedDetail(Feed.GetFeedDetailRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFeedDetailResponse> responseObserver) {
      // Returns before the server responds. The caller must not assume the detail is available
      // when this method returns.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FEED_DETAIL, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 批量获取feed
     * </pre>
     */
    public void getFeedByIds(Feed.GetFeedByIdsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFeedByIdsResponse> responseObserver) {
      // Uses METHOD_GET_FEED_BY_IDS, so the request is encoded with the GetFeedByIdsRequest
      // marshaller and the reply is parsed as GetFeedByIdsResponse.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FEED_BY_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 新增评论
     * </pre>
     */
    public void addComment(Feed.AddCommentRequest request,
        io.grpc.stub.StreamObserver<Feed.AddCommentResponse> responseObserver) {
      // Like every async method here, this differs from its neighbours only in the descriptor
      // passed to newCall.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_ADD_COMMENT, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 删除评论
     * </pre>
     */
    public void deleteComment(Feed.DeleteCommentRequest request,
        io.grpc.stub.StreamObserver<Feed.DeleteCommentResponse> responseObserver) {
      // The observer can receive its callbacks on a different thread from the one that made the
      // call.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_DELETE_COMMENT, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 根据评论id列表批量获取评论
     * </pre>
     */
    public void getCommentByIds(Feed.GetCommentByIdsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetCommentByIdsResponse> responseObserver) {
      // Sends METHOD_GET_COMMENT_BY_IDS, whose path ends in "/GetCommentByIds".
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_COMMENT_BY_IDS, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 根据feedid获取评论信息
     * </pre>
     */
    public void getCommentByFeedId(Feed.GetCommByFeedIdRequest request,
        io.grpc.stub.StreamObserver<Feed.GetCommByFeedIdResponse> responseObserver) {
      // Sends the path ending in "/GetCommentByFeedId" while typing the messages as
      // GetCommByFeedId.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_COMMENT_BY_FEED_ID, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 根据评论id获取回复列表
     * </pre>
     */
    public void getCommentByCommId(Feed.GetCommByCommIdRequest request,
        io.grpc.stub.StreamObserver<Feed.GetCommByCommIdResponse> responseObserver) {
      // Sends the path ending in "/GetCommentByCommId".
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_COMMENT_BY_COMM_ID, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 获取主feed流数据
     * </pre>
     */
    public void getMainStreamFeeds(Feed.GetMainStreamFeedsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetMainStreamFeedsResponse> responseObserver) {
      // Sends the path ending in "/GetMainStreamFeeds".
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_MAIN_STREAM_FEEDS, getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 获取最新的feed流数据
     * </pre>
     */
    public void getFreshStreamFeeds(Feed.GetFreshStreamFeedsRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFreshStreamFeedsResponse> responseObserver) {
      // Sends the path ending in "/GetFreshStreamFeeds".
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FRESH_STREAM_FEEDS, getCallOptions()), request, responseObserver);
    }

    public void getFreshStreamFeedsCount(Feed.GetFreshStreamFeedsCountRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFreshStreamFeedsCountResponse> responseObserver) {
      // Sends the path ending in "/GetFreshStreamFeedsCount", a separate RPC from the previous
      // one.
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FRESH_STREAM_FEEDS_COUNT, getCallOptions()), request, responseObserver);
    }

    public void getFeedMessages(Feed.GetFeedMessagesRequest request,
        io.grpc.stub.StreamObserver<Feed.GetFeedMessagesResponse> responseObserver) {
      // Sends the path ending in "/GetFeedMessages".
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_GET_FEED_MESSAGES, getCallOptions()), request, responseObserver);
    }

    public void cleanFeedMessages(Feed.CleanFeedMessagesRequest request,
        io.grpc.stub.StreamObserver<Feed.CleanFeedMessagesResponse> responseObserver) {
      // Sends the path ending in "/CleanFeedMessages".
      ClientCalls.asyncUnaryCall(
          getChannel().newCall(METHOD_CLEAN_FEED_MESSAGES, getCallOptions()), request, responseObserver);
    }
  }

  /**
   * <pre>
   ** Feed服务
   * </pre>
   */
  public static final class FeedServiceBlockingStub extends AbstractStub<FeedServiceBlockingStub> {
    /**
     * Only reachable through newBlockingStub.
     */
    private FeedServiceBlockingStub(Channel channel) {
      super(channel);
    }

    private FeedServiceBlockingStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the blocking type when options are changed through AbstractStub, for example
     * withDeadline. This lets a caller bound how long the waiting methods below may block.
     */
    @Override
    protected FeedServiceBlockingStub build(Channel channel,
        CallOptions callOptions) {
      return new FeedServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall waits for the single response and returns it. A non-OK status is thrown as
     * a StatusRuntimeException, so callers handle failure with try/catch rather than by checking
     * the return value.
     */
    public Feed.AddFeedResponse addFeed(Feed.AddFeedRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_ADD_FEED, getCallOptions(), request);
    }

    /**
     * Creates its call inside blockingUnaryCall from the channel, descriptor and current options,
     * so each invocation is independent.
     */
    public Feed.DeleteFeedResponse deleteFeed(Feed.DeleteFeedRequest request) {
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_DELETE_FEED, getCallOptions(), request);
    }

    /**
     * <pre>
     * 获取单条Feed详情
     * </pre>
     */
    public Feed.GetFeedDetailResponse getFeedDetail(Feed.GetFeedDetailRequest request) {
      // Without a deadline in the stub's options, this can wait indefinitely for a server that
      // never answers.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_FEED_DETAIL, getCallOptions(), request);
    }

    /**
     * <pre>
     * 批量获取feed
     * </pre>
     */
    public Feed.GetFeedByIdsResponse getFeedByIds(Feed.GetFeedByIdsRequest request) {
      // Returns the parsed GetFeedByIdsResponse directly.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_FEED_BY_IDS, getCallOptions(), request);
    }

    /**
     * <pre>
     * 新增评论
     * </pre>
     */
    public Feed.AddCommentResponse addComment(Feed.AddCommentRequest request) {
      // Same blocking pattern with METHOD_ADD_COMMENT.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_ADD_COMMENT, getCallOptions(), request);
    }

    /**
     * <pre>
     * 删除评论
     * </pre>
     */
    public Feed.DeleteCommentResponse deleteComment(Feed.DeleteCommentRequest request) {
      // Same blocking pattern with METHOD_DELETE_COMMENT.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_DELETE_COMMENT, getCallOptions(), request);
    }

    /**
     * <pre>
     * 根据评论id列表批量获取评论
     * </pre>
     */
    public Feed.GetCommentByIdsResponse getCommentByIds(Feed.GetCommentByIdsRequest request) {
      // Same blocking pattern with METHOD_GET_COMMENT_BY_IDS.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_COMMENT_BY_IDS, getCallOptions(), request);
    }

    /**
     * <pre>
     * 根据feedid获取评论信息
     * </pre>
     */
    public Feed.GetCommByFeedIdResponse getCommentByFeedId(Feed.GetCommByFeedIdRequest request) {
      // Same blocking pattern; the wire path ends in "/GetCommentByFeedId".
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_COMMENT_BY_FEED_ID, getCallOptions(), request);
    }

    /**
     * <pre>
     * 根据评论id获取回复列表
     * </pre>
     */
    public Feed.GetCommByCommIdResponse getCommentByCommId(Feed.GetCommByCommIdRequest request) {
      // Same blocking pattern; the wire path ends in "/GetCommentByCommId".
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_COMMENT_BY_COMM_ID, getCallOptions(), request);
    }

    /**
     * <pre>
     * 获取主feed流数据
     * </pre>
     */
    public Feed.GetMainStreamFeedsResponse getMainStreamFeeds(Feed.GetMainStreamFeedsRequest request) {
      // Same blocking pattern with METHOD_GET_MAIN_STREAM_FEEDS.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_MAIN_STREAM_FEEDS, getCallOptions(), request);
    }

    /**
     * <pre>
     * 获取最新的feed流数据
     * </pre>
     */
    public Feed.GetFreshStreamFeedsResponse getFreshStreamFeeds(Feed.GetFreshStreamFeedsRequest request) {
      // Same blocking pattern with METHOD_GET_FRESH_STREAM_FEEDS.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_FRESH_STREAM_FEEDS, getCallOptions(), request);
    }

    public Feed.GetFreshStreamFeedsCountResponse getFreshStreamFeedsCount(Feed.GetFreshStreamFeedsCountRequest request) {
      // Same blocking pattern with METHOD_GET_FRESH_STREAM_FEEDS_COUNT.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_FRESH_STREAM_FEEDS_COUNT, getCallOptions(), request);
    }

    public Feed.GetFeedMessagesResponse getFeedMessages(Feed.GetFeedMessagesRequest request) {
      // Same blocking pattern with METHOD_GET_FEED_MESSAGES.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_GET_FEED_MESSAGES, getCallOptions(), request);
    }

    public Feed.CleanFeedMessagesResponse cleanFeedMessages(Feed.CleanFeedMessagesRequest request) {
      // Same blocking pattern with METHOD_CLEAN_FEED_MESSAGES.
      return ClientCalls.blockingUnaryCall(
          getChannel(), METHOD_CLEAN_FEED_MESSAGES, getCallOptions(), request);
    }
  }

  /**
   * <pre>
   ** Feed服务
   * </pre>
   */
  public static final class FeedServiceFutureStub extends AbstractStub<FeedServiceFutureStub> {
    /**
     * Only reachable through newFutureStub.
     */
    private FeedServiceFutureStub(Channel channel) {
      super(channel);
    }

    private FeedServiceFutureStub(Channel channel,
        CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the future type when options are changed through AbstractStub.
     */
    @Override
    protected FeedServiceFutureStub build(Channel channel,
        CallOptions callOptions) {
      return new FeedServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall starts the call and returns a ListenableFuture that completes with the
     * response or fails with the call's status. Cancelling the future cancels the underlying call.
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.AddFeedResponse> addFeed(
        Feed.AddFeedRequest request) {
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_ADD_FEED, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Feed.DeleteFeedResponse> deleteFeed(
        Feed.DeleteFeedRequest request) {
      // The future is returned before any network round trip completes; callers attach listeners
      // or call get() to observe the outcome.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_FEED, getCallOptions()), request);
    }

    /**
     * <pre>
     * 获取单条Feed详情
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetFeedDetailResponse> getFeedDetail(
        Feed.GetFeedDetailRequest request) {
      // Same future pattern with METHOD_GET_FEED_DETAIL.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_FEED_DETAIL, getCallOptions()), request);
    }

    /**
     * <pre>
     * 批量获取feed
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetFeedByIdsResponse> getFeedByIds(
        Feed.GetFeedByIdsRequest request) {
      // Same future pattern with METHOD_GET_FEED_BY_IDS.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_FEED_BY_IDS, getCallOptions()), request);
    }

    /**
     * <pre>
     * 新增评论
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.AddCommentResponse> addComment(
        Feed.AddCommentRequest request) {
      // Same future pattern with METHOD_ADD_COMMENT.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_ADD_COMMENT, getCallOptions()), request);
    }

    /**
     * <pre>
     * 删除评论
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.DeleteCommentResponse> deleteComment(
        Feed.DeleteCommentRequest request) {
      // Same future pattern with METHOD_DELETE_COMMENT.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_DELETE_COMMENT, getCallOptions()), request);
    }

    /**
     * <pre>
     * 根据评论id列表批量获取评论
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetCommentByIdsResponse> getCommentByIds(
        Feed.GetCommentByIdsRequest request) {
      // Same future pattern with METHOD_GET_COMMENT_BY_IDS.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_COMMENT_BY_IDS, getCallOptions()), request);
    }

    /**
     * <pre>
     * 根据feedid获取评论信息
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetCommByFeedIdResponse> getCommentByFeedId(
        Feed.GetCommByFeedIdRequest request) {
      // Same future pattern; the wire path ends in "/GetCommentByFeedId".
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_COMMENT_BY_FEED_ID, getCallOptions()), request);
    }

    /**
     * <pre>
     * 根据评论id获取回复列表
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetCommByCommIdResponse> getCommentByCommId(
        Feed.GetCommByCommIdRequest request) {
      // Same future pattern; the wire path ends in "/GetCommentByCommId".
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_COMMENT_BY_COMM_ID, getCallOptions()), request);
    }

    /**
     * <pre>
     * 获取主feed流数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetMainStreamFeedsResponse> getMainStreamFeeds(
        Feed.GetMainStreamFeedsRequest request) {
      // Same future pattern with METHOD_GET_MAIN_STREAM_FEEDS.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_MAIN_STREAM_FEEDS, getCallOptions()), request);
    }

    /**
     * <pre>
     * 获取最新的feed流数据
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Feed.GetFreshStreamFeedsResponse> getFreshStreamFeeds(
        Feed.GetFreshStreamFeedsRequest request) {
      // Same future pattern with METHOD_GET_FRESH_STREAM_FEEDS.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_FRESH_STREAM_FEEDS, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Feed.GetFreshStreamFeedsCountResponse> getFreshStreamFeedsCount(
        Feed.GetFreshStreamFeedsCountRequest request) {
      // Same future pattern with METHOD_GET_FRESH_STREAM_FEEDS_COUNT.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_FRESH_STREAM_FEEDS_COUNT, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Feed.GetFeedMessagesResponse> getFeedMessages(
        Feed.GetFeedMessagesRequest request) {
      // Same future pattern with METHOD_GET_FEED_MESSAGES.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_GET_FEED_MESSAGES, getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Feed.CleanFeedMessagesResponse> cleanFeedMessages(
        Feed.CleanFeedMessagesRequest request) {
      // Same future pattern with METHOD_CLEAN_FEED_MESSAGES.
      return ClientCalls.futureUnaryCall(
          getChannel().newCall(METHOD_CLEAN_FEED_MESSAGES, getCallOptions()), request);
    }
  }

  /**
   * The ids 0 to 13 exist only to pick a branch in MethodHandlers.invoke and never go over the
   * wire. What matters is that each is unique and that bindService passes each one next to the
   * descriptor whose override its case calls.
   */
  private static final int METHODID_ADD_FEED = 0;
  private static final int METHODID_DELETE_FEED = 1;
  private static final int METHODID_GET_FEED_DETAIL = 2;
  private static final int METHODID_GET_FEED_BY_IDS = 3;
  private static final int METHODID_ADD_COMMENT = 4;
  private static final int METHODID_DELETE_COMMENT = 5;
  private static final int METHODID_GET_COMMENT_BY_IDS = 6;
  /**
   * The id for GetCommentByFeedId. Giving two constants the same value would make the switch fail
   * to compile with a duplicate case label.
   */
  private static final int METHODID_GET_COMMENT_BY_FEED_ID = 7;
  private static final int METHODID_GET_COMMENT_BY_COMM_ID = 8;
  private static final int METHODID_GET_MAIN_STREAM_FEEDS = 9;
  private static final int METHODID_GET_FRESH_STREAM_FEEDS = 10;
  private static final int METHODID_GET_FRESH_STREAM_FEEDS_COUNT = 11;
  private static final int METHODID_GET_FEED_MESSAGES = 12;
  /**
   * The highest id. A new method needs a new unused value here, a case in the switch, and an entry
   * in bindService.
   */
  private static final int METHODID_CLEAN_FEED_MESSAGES = 13;

  /**
   * One adapter type serves every RPC by storing which one it stands for. It implements all four
   * server call shapes, but bindService only wraps it with asyncUnaryCall, so only the
   * request-plus-observer invoke is reached.
   */
  private static class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The shared service object whose overrides are called; every handler from one bindService
     * call holds the same instance.
     */
    private final FeedServiceImplBase serviceImpl;
    /**
     * One of the METHODID constants; it selects the branch of the unary switch.
     */
    private final int methodId;

    public MethodHandlers(FeedServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called once per incoming unary call after the request is parsed. The unchecked casts hold
     * because bindService pairs each id with the descriptor of the same request and response
     * types. For example, id 3 arrives only with a GetFeedByIdsRequest.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // A switch on a compile-time int gives constant-time dispatch. Each case ends in break, so
      // exactly one override runs per call.
      switch (methodId) {
        case METHODID_ADD_FEED:
          serviceImpl.addFeed((Feed.AddFeedRequest) request,
              (io.grpc.stub.StreamObserver<Feed.AddFeedResponse>) responseObserver);
          break;
        case METHODID_DELETE_FEED:
          serviceImpl.deleteFeed((Feed.DeleteFeedRequest) request,
              (io.grpc.stub.StreamObserver<Feed.DeleteFeedResponse>) responseObserver);
          break;
        case METHODID_GET_FEED_DETAIL:
          serviceImpl.getFeedDetail((Feed.GetFeedDetailRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetFeedDetailResponse>) responseObserver);
          break;
        case METHODID_GET_FEED_BY_IDS:
          serviceImpl.getFeedByIds((Feed.GetFeedByIdsRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetFeedByIdsResponse>) responseObserver);
          break;
        case METHODID_ADD_COMMENT:
          serviceImpl.addComment((Feed.AddCommentRequest) request,
              (io.grpc.stub.StreamObserver<Feed.AddCommentResponse>) responseObserver);
          break;
        case METHODID_DELETE_COMMENT:
          serviceImpl.deleteComment((Feed.DeleteCommentRequest) request,
              (io.grpc.stub.StreamObserver<Feed.DeleteCommentResponse>) responseObserver);
          break;
        case METHODID_GET_COMMENT_BY_IDS:
          serviceImpl.getCommentByIds((Feed.GetCommentByIdsRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetCommentByIdsResponse>) responseObserver);
          break;
        case METHODID_GET_COMMENT_BY_FEED_ID:
          serviceImpl.getCommentByFeedId((Feed.GetCommByFeedIdRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetCommByFeedIdResponse>) responseObserver);
          break;
        case METHODID_GET_COMMENT_BY_COMM_ID:
          serviceImpl.getCommentByCommId((Feed.GetCommByCommIdRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetCommByCommIdResponse>) responseObserver);
          break;
        case METHODID_GET_MAIN_STREAM_FEEDS:
          serviceImpl.getMainStreamFeeds((Feed.GetMainStreamFeedsRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetMainStreamFeedsResponse>) responseObserver);
          break;
        case METHODID_GET_FRESH_STREAM_FEEDS:
          serviceImpl.getFreshStreamFeeds((Feed.GetFreshStreamFeedsRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetFreshStreamFeedsResponse>) responseObserver);
          break;
        case METHODID_GET_FRESH_STREAM_FEEDS_COUNT:
          serviceImpl.getFreshStreamFeedsCount((Feed.GetFreshStreamFeedsCountRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetFreshStreamFeedsCountResponse>) responseObserver);
          break;
        case METHODID_GET_FEED_MESSAGES:
          serviceImpl.getFeedMessages((Feed.GetFeedMessagesRequest) request,
              (io.grpc.stub.StreamObserver<Feed.GetFeedMessagesResponse>) responseObserver);
          break;
        case METHODID_CLEAN_FEED_MESSAGES:
          serviceImpl.cleanFeedMessages((Feed.CleanFeedMessagesRequest) request,
              (io.grpc.stub.StreamObserver<Feed.CleanFeedMessagesResponse>) responseObserver);
          break;
        // Reached only by an id outside 0 to 13. No such handler is created in bindService, so the
        // AssertionError marks a broken pairing instead of returning a status to the client.
        default:
          throw new AssertionError();
      }
    }

    /**
     * The streaming entry point that the client-, server- and bidi-streaming interfaces require.
     * No streaming RPC exists in this service, so every id falls to default.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The switch has no cases, so any call reaching it throws AssertionError. New streaming
      // methods would need cases here.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Builds a new ServiceDescriptor on each call, naming SERVICE_NAME and all fourteen method
   * descriptors. bindService uses it as the basis of the server definition, so a method missing
   * from this list and one missing from the addMethod chain both leave the definition out of step.
   */
  public static ServiceDescriptor getServiceDescriptor() {
    return new ServiceDescriptor(SERVICE_NAME,
        METHOD_ADD_FEED,
        METHOD_DELETE_FEED,
        METHOD_GET_FEED_DETAIL,
        METHOD_GET_FEED_BY_IDS,
        METHOD_ADD_COMMENT,
        METHOD_DELETE_COMMENT,
        METHOD_GET_COMMENT_BY_IDS,
        METHOD_GET_COMMENT_BY_FEED_ID,
        METHOD_GET_COMMENT_BY_COMM_ID,
        METHOD_GET_MAIN_STREAM_FEEDS,
        METHOD_GET_FRESH_STREAM_FEEDS,
        METHOD_GET_FRESH_STREAM_FEEDS_COUNT,
        METHOD_GET_FEED_MESSAGES,
        METHOD_CLEAN_FEED_MESSAGES);
  }

}
