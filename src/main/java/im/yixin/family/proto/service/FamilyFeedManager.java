/*
 * Manages one family's feed stream through the gRPC feed service: posting and deleting feeds,
 * loading pages of feeds with their comments, fetching one feed's detail, and adding or removing
 * likes, comments and replies. Each public method builds a protobuf request with the nested
 * RequestFactory, wraps it in a ProtoCall subclass and runs it. Most tasks report their outcome by
 * firing an event from onResult or onError, and addFeed also returns that event. Every task makes
 * a new future or blocking stub on the channel current at call time. The family id given to the
 * constructor is stamped on requests, outgoing objects and events.
 */
package im.yixin.family.proto.service;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.bundle.FeedBundleFactory;
import im.yixin.family.proto.service.event.feed.CommentEvent;
import im.yixin.family.proto.service.event.feed.FeedBaseEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleEvent;
import im.yixin.family.proto.service.event.feed.FeedBundleListEvent;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.proto.service.event.feed.FeedEvent;
import im.yixin.family.proto.service.event.feed.FeedPageEvent;
import im.yixin.family.proto.service.request.RequestCallback;
import im.yixin.family.proto.service.request.ResultCallback;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.proto.service.request.TransformingFuture;
import im.yixin.family.proto.service.streamfeed.FeedCursor;
import im.yixin.family.proto.service.streamfeed.StreamFeedPage;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;
import im.yixin.family.protobuf.FeedServiceGrpc;

import java.util.List;

/**
 * One instance serves exactly one family; the inner task classes are non-static so they can read
 * familyId and call the service helpers such as fireEvent and getAccountId.
 */
public class FamilyFeedManager extends ProtoService {
    /**
     * Fixed for the manager's life and read by nearly every request builder and event below.
     */
    private final String familyId;

    public FamilyFeedManager(ServiceManager manager, String familyId) {
        super(manager);
        this.familyId = familyId;
    }

    public final boolean matches(FeedBaseEvent evt) {
        // True only when the event's key equals this manager's family id, so an event carrying
        // another family's key is rejected; the check calls equals on the stored id, so that id
        // must not be null.
        return this.familyId.equals(evt.getKey());
    }

    public final boolean matches(String familyId) {
        return this.familyId.equals(familyId);
    }

    /**
     * Blocking variant of postFeed. The caller's uid and familyId are overwritten with the account id
     * and this manager's family, so the server always sees the current account and family.
     */
    public final FeedEvent addFeed(Common.FeedObject feedObject) {
        // The caller's object is not used as is: newBuilder copies it, and the uid and family id
        // are then replaced on the copy.
        Common.FeedObject fo = Common.FeedObject.newBuilder(feedObject)
                .setUid(getAccountId())
                .setFamilyId(familyId)
                .build();
        AddFeedTask addFeedTask = new AddFeedTask(RequestFactory.addFeedRequest(fo));
        // The event is read from the task right after execute returns; it is the one onResult or
        // onError stored, or null if neither has run by then.
        addFeedTask.execute(true);
        return addFeedTask.getFeedEvent();
    }

    public final void postFeed(Common.FeedObject feedObject) {
        // Same uid and family stamping as addFeed, but the outcome is only published as a
        // FeedEvent; nothing is returned.
        Common.FeedObject fo = Common.FeedObject.newBuilder(feedObject)
                .setUid(getAccountId())
                .setFamilyId(familyId)
                .build();

        AddFeedTask addFeedTask = new AddFeedTask(RequestFactory.addFeedRequest(fo));
        addFeedTask.execute(false);
    }

    public final void deleteFeed(long feedId) {
        // Passing null means the FeedDetailEvent fired after the delete carries no feed object,
        // only the family and feed ids.
        deleteFeed(feedId, null);
    }

    private void deleteFeed(long feedId, Common.FeedObject feedObject) {
        DeleteFeedTask task = new DeleteFeedTask(RequestFactory.deleteFeedRequest(familyId, feedId), feedObject);
        task.execute(false);
    }

    public final void loadFeeds(FeedCursor cursor) {
        // A new loader per call, so overlapping loads keep separate task state; each ends in its
        // own FeedBundleListEvent.
        FeedsWithCommentsLoader loader = new FeedsWithCommentsLoader(cursor);
        loader.load();
    }

    public final void getFeedComments(long feedId) {
        // Requests comments for a single feed id; GetFeedCommentsTask fires no event of its own,
        // its onResult only stores the user briefs.
        GetFeedCommentsTask task = new GetFeedCommentsTask(RequestFactory.commentByIdsRequest(familyId, feedId));
        task.execute(false);
    }

    public final void likeFeed(long feedId) {
        // A like is a comment of type 1 with no content set.
        Common.CommentObject co = Common.CommentObject.newBuilder()
                .setFamilyId(familyId)
                .setFeedId(feedId)
                .setType(1)
                .build();
        addComment(co);
    }

    public final void commentFeed(long feedId, String comment) {
        Common.CommentObject co = Common.CommentObject.newBuilder()
                .setFamilyId(familyId)
                .setFeedId(feedId)
                .setType(0)
                .setContent(comment)
                .build();
        addComment(co);
    }

    public final void replyComment(long feedId, long commentId, String rpuid, String content) {
        // A reply is a text comment (type 0) that also names the comment and the user it answers.
        Common.CommentObject co = Common.CommentObject.newBuilder()
                .setFamilyId(familyId)
                .setFeedId(feedId)
                .setType(0)
                .setContent(content)
                .setReplyCid(commentId)
                .setReplyUid(rpuid)
                .build();
        addComment(co);
    }

    /**
     * The uid is not set on the request. AddCommentTask adds the account id as uid only on the copy
     * it publishes.
     */
    private void addComment(Common.CommentObject co) {
        AddCommentTask task = new AddCommentTask(RequestFactory.addCommentRequest(co));
        task.execute(false);
    }

    // comment type 1 is a like, 0 a text comment
    public final void unlikeFeed(long feedId) {
        // A like is removed by type, not by id, so the comment id sent is 0; for example
        // unlikeFeed(42) sends feed 42, type 1, comment 0.
        deleteComment(feedId, 1, 0L);
    }

    public final void deleteComment(long feedId, long commentId) {
        deleteComment(feedId, 0, commentId);
    }

    private void deleteComment(long feedId, int type, long commentId) {
        // The type is passed twice: once inside the request and once to the task, which puts it on
        // the FeedPageEvent it fires.
        DeleteCommentTask task = new DeleteCommentTask(RequestFactory.deleteCommentRequest(feedId, type, commentId), type);
        task.execute(false);
    }

    public void getFeedDetail(long feedId) {
        // The result is fired as a FeedBundleEvent built from the feed, its likes, its comments
        // and the user briefs.
        GetFeedDetailTask task = new GetFeedDetailTask(RequestFactory.feedDetailRequest(familyId, feedId));
        task.execute(false);
    }

    /**
     * Static builders that only assemble protobuf requests; they make no calls and hold no state.
     */
    private static final class RequestFactory {

        static Feed.AddFeedRequest addFeedRequest(Common.FeedObject feedObject) {
            return Feed.AddFeedRequest.newBuilder()
                    .setFeedObject(feedObject)
                    .build();
        }

        static Feed.DeleteFeedRequest deleteFeedRequest(String familyId, long feedId) {
            return Feed.DeleteFeedRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setFeedId(feedId)
                    .build();
        }

        /**
         * maxTime and count come from the FeedCursor and page the stream by time; the fresh-stream
         * builder below takes the same fields.
         */
        static Feed.GetMainStreamFeedsRequest mainStreamFeedsRequest(String familyId, long maxTime, int count) {
            return Feed.GetMainStreamFeedsRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setMaxTime(maxTime)
                    .setCount(count)
                    .build();
        }

        static Feed.GetFreshStreamFeedsRequest freshStreamFeedsRequest(String familyId, long maxTime, int count) {
            return Feed.GetFreshStreamFeedsRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setMaxTime(maxTime)
                    .setCount(count)
                    .build();
        }

        static Feed.GetCommentByIdsRequest commentByIdsRequest(String familyId, long feedId) {
            return Feed.GetCommentByIdsRequest.newBuilder()
                    .setFamilyId(familyId)
                    .addFeedId(feedId)
                    .build();
        }

        /**
         * Collects one feed id per stream feed, in list order, so one request fetches comments for
         * a whole page; an empty list yields a request with only the family id.
         */
        static Feed.GetCommentByIdsRequest commentByIdsRequest(String familyId, List<Feed.StreamFeed> streamFeeds) {
            Feed.GetCommentByIdsRequest.Builder builder = Feed.GetCommentByIdsRequest.newBuilder().setFamilyId(familyId);
            for (Feed.StreamFeed streamFeed : streamFeeds) {
                // The id comes from the stream feed's member object.
                builder.addFeedId(streamFeed.getMember().getId());
            }
            return builder.build();
        }

        static Feed.AddCommentRequest addCommentRequest(Common.CommentObject comment) {
            return Feed.AddCommentRequest.newBuilder().setCommentObject(comment).build();
        }

        public static Feed.GetFeedDetailRequest feedDetailRequest(String familyId, long feedId) {
            return Feed.GetFeedDetailRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setFeedId(feedId)
                    .build();
        }

        /**
         * Unlike the other requests this one carries no family id; the task's events add this
         * manager's family id instead.
         */
        public static Feed.DeleteCommentRequest deleteCommentRequest(long feedId, int type, long commentId) {
            return Feed.DeleteCommentRequest.newBuilder()
                    .setFeedId(feedId)
                    .setCommentType(type)
                    .setCommentId(commentId)
                    .build();
        }
    }

    @ServiceName(name = "GetFeedsComments")
    final class GetFeedCommentsTask extends ProtoCall<Feed.GetCommentByIdsResponse> {

        private final Feed.GetCommentByIdsRequest request;

        public GetFeedCommentsTask(Feed.GetCommentByIdsRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.GetCommentByIdsResponse> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub futureStub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            return futureStub.getCommentByIds(request);
        }

        @Override
        protected Feed.GetCommentByIdsResponse callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub blockingStub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            return blockingStub.getCommentByIds(request);
        }

        @Override
        protected void onResult(Feed.GetCommentByIdsResponse response) {
            super.onResult(response);
            // Caches the user briefs of the comment authors so later lookups can resolve them;
            // this runs after the base class handling.
            getUserManager().putUserBriefs(response.getUserBriefList());
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
        }
    }

    // Loads a page of feeds, then their comments, and publishes both together.
    private final class FeedsWithCommentsLoader {
        /**
         * Both task fields are read back by the listeners and by publish, so each is assigned
         * before its listener is set and before it executes.
         */
        private GetFeedsTask getFeedsTask;
        private final FeedCursor cursor;
        private GetFeedCommentsTask commentsTask;

        private FeedsWithCommentsLoader(FeedCursor cursor) {
            this.cursor = cursor;
        }

        public void load() {
            fetchFeeds();
        }

        private void fetchFeeds() {
            getFeedsTask = new GetFeedsTask(cursor);
            getFeedsTask.setListener(new ResultCallback<StreamFeedPage>() {
                @Override
                public void onResult(RequestCallback<StreamFeedPage> callback) {
                    // A missing result counts as failure even without an error, in which case fail
                    // receives a null error.
                    if (getFeedsTask.getError() != null || getFeedsTask.getResult() == null) {
                        fail(getFeedsTask.getError());
                    } else {
                        fetchComments();
                    }
                }
            });
            getFeedsTask.execute(false);
        }

        private void fetchComments() {
            // Builds the comment request from every feed in the page just loaded.
            commentsTask = new GetFeedCommentsTask(RequestFactory.commentByIdsRequest(familyId, getFeedsTask.getResult().getStreamFeeds()));
            commentsTask.setListener(new ResultCallback<Feed.GetCommentByIdsResponse>() {
                @Override
                public void onResult(RequestCallback<Feed.GetCommentByIdsResponse> callback) {
                    if (commentsTask.getError() != null || commentsTask.getResult() == null) {
                        fail(commentsTask.getError());
                    } else {
                        publish();
                    }
                }
            });
            commentsTask.execute(false);
        }

        private void publish() {
            StreamFeedPage feeds = getFeedsTask.getResult();
            Feed.GetCommentByIdsResponse rsp = commentsTask.getResult();
            // Merges feeds, their comments and both sets of user briefs into one bundle per feed,
            // with the account id passed along as well.
            List<FeedBundle> bundles = FeedBundleFactory.fromStreamFeeds(getAccountId(), feeds.getStreamFeeds(), feeds.getUserBriefs(), rsp.getCommentArrayList(), rsp.getUserBriefList());

            // The event carries the cursor that was loaded, so a listener can tell which page it
            // answers.
            FeedBundleListEvent event = new FeedBundleListEvent(familyId, getFeedsTask.cursor, bundles);
            fireEvent(event);
        }

        private void fail(Throwable error) {
            // Failure of either call ends in the same kind of event, with no bundles, so each path
            // shown fires one FeedBundleListEvent.
            FeedBundleListEvent event = new FeedBundleListEvent(familyId, getFeedsTask.cursor, error);
            fireEvent(event);
        }
    }

    @ServiceName(name = "GetFeeds")
    private final class GetFeedsTask extends ProtoCall<StreamFeedPage> {
        private final FeedCursor cursor;

        private GetFeedsTask(FeedCursor cursor) {
            this.cursor = cursor;
        }

        @Override
        protected ListenableFuture<StreamFeedPage> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub futureStub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            if (cursor.isMain()) {
                ListenableFuture<Feed.GetMainStreamFeedsResponse> future = futureStub.getMainStreamFeeds(
                        RequestFactory.mainStreamFeedsRequest(familyId, cursor.getMaxTime(), cursor.getCount()));
                // TransformingFuture converts the response when it arrives, keeping the async
                // path's result type equal to the blocking path's.
                return new TransformingFuture<Feed.GetMainStreamFeedsResponse, StreamFeedPage>(future) {
                    @Override
                    protected StreamFeedPage transform(Feed.GetMainStreamFeedsResponse response) {
                        return StreamFeedPage.fromMainResponse(response);
                    }
                };
            } else {
                ListenableFuture<Feed.GetFreshStreamFeedsResponse> future = futureStub.getFreshStreamFeeds(
                        RequestFactory.freshStreamFeedsRequest(familyId, cursor.getMaxTime(), cursor.getCount()));
                return new TransformingFuture<Feed.GetFreshStreamFeedsResponse, StreamFeedPage>(future) {
                    @Override
                    protected StreamFeedPage transform(Feed.GetFreshStreamFeedsResponse response) {
                        return StreamFeedPage.fromFreshResponse(response);
                    }
                };
            }
        }

        @Override
        protected StreamFeedPage callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub feedServiceBlockingStub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            // Same branch as createFuture, done inline because the blocking stub returns the
            // response directly.
            return cursor.isMain() ?
                    StreamFeedPage.fromMainResponse(feedServiceBlockingStub.getMainStreamFeeds(RequestFactory.mainStreamFeedsRequest(familyId, cursor.getMaxTime(), cursor.getCount())))
                    : StreamFeedPage.fromFreshResponse(feedServiceBlockingStub.getFreshStreamFeeds(RequestFactory.freshStreamFeedsRequest(familyId, cursor.getMaxTime(), cursor.getCount())));
        }

        @Override
        protected void onResult(StreamFeedPage result) {
            super.onResult(result);
            // Stores the user briefs of the page's authors, as GetFeedCommentsTask does for
            // comment authors.
            getUserManager().putUserBriefs(result.getUserBriefs());
        }
    }

    @ServiceName(name = "DeleteFeed")
    private final class DeleteFeedTask extends ProtoCall<Feed.DeleteFeedResponse> {
        private final Feed.DeleteFeedRequest request;
        private final Common.FeedObject feedObject;

        private DeleteFeedTask(Feed.DeleteFeedRequest request, Common.FeedObject feedObject) {
            this.request = request;
            this.feedObject = feedObject;
        }

        @Override
        protected ListenableFuture<Feed.DeleteFeedResponse> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub stub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            return stub.deleteFeed(request);
        }

        @Override
        protected Feed.DeleteFeedResponse callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub stub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            return stub.deleteFeed(request);
        }

        @Override
        protected void onResult(Feed.DeleteFeedResponse result) {
            super.onResult(result);
            // The family and feed ids are read back from the request, so the event matches what
            // was asked for.
            fireEvent(new FeedDetailEvent(request.getFamilyId(), request.getFeedId(), feedObject));
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            fireEvent(new FeedDetailEvent(request.getFamilyId(), request.getFeedId(), feedObject, error));
        }
    }

    @ServiceName(name = "AddFeed")
    private final class AddFeedTask extends ProtoCall<Feed.AddFeedResponse> {
        /**
         * Set in onResult or onError; stays null until one of them runs.
         */
        private FeedEvent feedEvent;
        private final Feed.AddFeedRequest request;

        private AddFeedTask(Feed.AddFeedRequest request) {
            this.request = request;
        }

        public FeedEvent getFeedEvent() {
            return feedEvent;
        }

        @Override
        protected ListenableFuture<Feed.AddFeedResponse> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub stub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            ListenableFuture<Feed.AddFeedResponse> future = stub.addFeed(request);
            return future;
        }

        @Override
        protected Feed.AddFeedResponse callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub stub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            return stub.addFeed(request);
        }

        @Override
        protected void onResult(Feed.AddFeedResponse response) {
            super.onResult(response);
            // The event's feed is the one that was sent with the server's new id added; for
            // example a feed sent with no id and answered with feedId 1001 is published with id
            // 1001.
            Common.FeedObject fo = Common.FeedObject.newBuilder(request.getFeedObject()).setId(response.getFeedId()).build();
            feedEvent = new FeedEvent(fo.getFamilyId(), fo);
            fireEvent(feedEvent);
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            // On failure the event has only the family id and the error; the family id comes from
            // the sent object, which addFeed and postFeed set to this manager's family.
            feedEvent = new FeedEvent(request.getFeedObject().getFamilyId(), error);
            fireEvent(feedEvent);
        }
    }

    @ServiceName(name = "AddComment")
    private final class AddCommentTask extends ProtoCall<Feed.AddCommentResponse> {
        private final Feed.AddCommentRequest request;

        public AddCommentTask(Feed.AddCommentRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.AddCommentResponse> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub stub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            ListenableFuture<Feed.AddCommentResponse> future = stub.addComment(request);
            return future;
        }

        @Override
        protected Feed.AddCommentResponse callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub stub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            return stub.addComment(request);
        }


        @Override
        protected void onResult(Feed.AddCommentResponse response) {
            super.onResult(response);
            // The published comment is the one that was sent, with the server's id and the account id
            // as uid added.
            Common.CommentObject co = Common.CommentObject.newBuilder(request.getCommentObject())
                    .setId(response.getCommentId())
                    .setUid(getAccountId())
                    .setReplyCid(request.getCommentObject().getReplyCid())
                    .setReplyUid(request.getCommentObject().getReplyUid())
                    .build();
            fireEvent(new CommentEvent(co));
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            // The failed comment is published as sent, so it carries no server id and no uid.
            fireEvent(new CommentEvent(request.getCommentObject(), error));
        }
    }

    @ServiceName(name = "GetFeedDetail")
    private final class GetFeedDetailTask extends ProtoCall<Feed.GetFeedDetailResponse> {
        private Feed.GetFeedDetailRequest request;

        public GetFeedDetailTask(Feed.GetFeedDetailRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.GetFeedDetailResponse> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub futureStub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            return futureStub.getFeedDetail(request);
        }

        @Override
        protected Feed.GetFeedDetailResponse callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub futureStub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            return futureStub.getFeedDetail(request);
        }

        @Override
        protected void onResult(Feed.GetFeedDetailResponse response) {
            super.onResult(response);
            // Likes and comments arrive as separate lists and are combined with the feed and user
            // briefs into one bundle.
            FeedBundle bundle = FeedBundleFactory.fromParts(getAccountId(), response.getFeedObject(), response.getUserBriefList(), response.getLikesList(), response.getCommentsList());
            fireEvent(new FeedBundleEvent(familyId, bundle));
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            fireEvent(new FeedBundleEvent(familyId, error));
        }
    }

    @ServiceName(name = "DeleteComment")
    private final class DeleteCommentTask extends ProtoCall<Feed.DeleteCommentResponse> {
        Feed.DeleteCommentRequest request;
        /**
         * 1 for an unlike and 0 for a comment deletion, as set by unlikeFeed and deleteComment;
         * copied onto every event fired.
         */
        private int commentType;

        public DeleteCommentTask(Feed.DeleteCommentRequest request, int type) {
            this.request = request;
            this.commentType = type;
        }

        @Override
        protected ListenableFuture<Feed.DeleteCommentResponse> createFuture() {
            FeedServiceGrpc.FeedServiceFutureStub futureStub = FeedServiceGrpc.newFutureStub(getChannelManager().getChannel());
            return futureStub.deleteComment(request);
        }

        @Override
        protected Feed.DeleteCommentResponse callBlocking() {
            FeedServiceGrpc.FeedServiceBlockingStub stub = FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel());
            return stub.deleteComment(request);
        }

        @Override
        protected void onResult(Feed.DeleteCommentResponse response) {
            super.onResult(response);
            // On success the comment id comes from the response, so an unlike sent with id 0
            // reports the id the server returns.
            fireEvent(new FeedPageEvent(commentType, familyId, request.getFeedId(), response.getCommentId()));
        }

        @Override
        protected void onError(Throwable error) {
            super.onError(error);
            // On failure the id comes from the request instead, which is 0 for an unlike.
            fireEvent(new FeedPageEvent(commentType, familyId, request.getFeedId(), request.getCommentId(), error));
        }
    }
}
