/*
 * Loads family feed data over gRPC and publishes each outcome as an event rather than returning
 * it. The fresh-stream loader fetches ranked feeds, then their comments, and fires one
 * FeedListResponse. The message loader fetches a page of comment messages, then the feed objects
 * they point to in one batch, optionally marks messages read, and fires one CommentFeedResponse.
 * Each call class binds one RPC to a future stub for async runs and a blocking stub for
 * synchronous runs. Loaders keep partial results in fields between callbacks, so each instance
 * holds the state of one run.
 */
package im.yixin.family.proto.service;

import android.util.Pair;

import com.google.common.util.concurrent.ListenableFuture;

import im.yixin.family.proto.service.event2.CommentFeedResponse;
import im.yixin.family.proto.service.event2.FeedListResponse;
import im.yixin.family.proto.service.event2.FeedRequestError;
import im.yixin.family.proto.service.request.RequestCallback;
import im.yixin.family.proto.service.request.ResultCallback;
import im.yixin.family.proto.service.request.ServiceName;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;
import im.yixin.family.protobuf.FeedServiceGrpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedProtoService extends ProtoService {

    public FeedProtoService(ServiceManager serviceHub) {
        super(serviceHub);
    }

    /**
     * A new loader is built per call, so overlapping fetches keep separate state; the result
     * arrives only as a FeedListResponse event.
     */
    public final void fetchFreshStreamFeeds(String familyId, long maxTime, int count) {
        FreshStreamFeedsLoader loader = new FreshStreamFeedsLoader(familyId, maxTime, count);
        loader.start();
    }


    /**
     * When markReadAfterFetch is true, the messages are marked read on the server just before the
     * result event fires. They are not marked if the message fetch fails.
     */
    public final void fetchFeedMessages(long time, int count, boolean markReadAfterFetch) {
        // time is the page cursor sent as maxTime and count is the page size; the loader echoes
        // this maxTime back in the event.
        Feed.GetFeedMessagesRequest request = Feed.GetFeedMessagesRequest.newBuilder()
                .setCount(count)
                .setMaxTime(time)
                .build();
        FeedMessagesLoader loader = new FeedMessagesLoader(request, markReadAfterFetch);
        loader.start();
    }

    public final void cleanFeedMessages() {
        Feed.CleanFeedMessagesRequest request = Feed.CleanFeedMessagesRequest.newBuilder().build();
        CleanFeedMessagesCall call = new CleanFeedMessagesCall(request);
        // execute(false) takes the asynchronous path; nothing is returned, and the outcome comes
        // back only through the events fired in the call's handlers.
        call.execute(false);
    }

    @ServiceName(name = "GetFeedMessages")
    private final class GetFeedMessagesCall extends ProtoCall<Feed.GetFeedMessagesResponse> {
        private Feed.GetFeedMessagesRequest request;

        public GetFeedMessagesCall(Feed.GetFeedMessagesRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.GetFeedMessagesResponse> createFuture() {
            // The stub is built at invocation time from the channel manager's current channel, not
            // at construction.
            return FeedServiceGrpc.newFutureStub(getChannelManager().getChannel()).getFeedMessages(request);
        }

        @Override
        protected Feed.GetFeedMessagesResponse callBlocking() {
            return FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getFeedMessages(request);
        }
    }

    @ServiceName(name = "GetFeedByIds")
    private class GetFeedByIdsCall extends ProtoCall<Feed.GetFeedByIdsResponse> {
        private Feed.GetFeedByIdsRequest request;

        public GetFeedByIdsCall(Feed.GetFeedByIdsRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.GetFeedByIdsResponse> createFuture() {
            return FeedServiceGrpc.newFutureStub(getChannelManager().getChannel()).getFeedByIds(request);
        }

        protected Feed.GetFeedByIdsResponse callBlocking() {
            return FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getFeedByIds(request);
        }
    }

    @ServiceName(name = "CleanFeedMessages")
    private class CleanFeedMessagesCall extends ProtoCall<Feed.CleanFeedMessagesResponse> {
        private Feed.CleanFeedMessagesRequest request;

        public CleanFeedMessagesCall(Feed.CleanFeedMessagesRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.CleanFeedMessagesResponse> createFuture() {
            return FeedServiceGrpc.newFutureStub(getChannelManager().getChannel()).cleanFeedMessages(request);
        }

        protected Feed.CleanFeedMessagesResponse callBlocking() {
            return FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel()).cleanFeedMessages(request);
        }

        @Override
        protected void onResult(Feed.CleanFeedMessagesResponse response) {
            super.onResult(response);
            // Both outcomes fire a FeedRequestError: on success it is built with no argument, on
            // failure it carries the throwable.
            fireEvent(new FeedRequestError());
        }

        @Override
        protected void onError(Throwable t) {
            super.onError(t);
            fireEvent(new FeedRequestError(t));
        }
    }

    private final class FreshStreamFeedsLoader {
        private String familyId;
        private long maxTime;
        private int count;
        private Feed.GetFreshStreamFeedsRequest request;

        protected FamilyFeedManager feedManager;
        private List<Common.FeedObject> feeds;
        private List<Long> scores;
        private Map<String, Common.UserBrief> userBriefs;
        private Map<Long, Feed.CommentArray> comments;


        public FreshStreamFeedsLoader(String familyId, long maxTime, int count) {
            this.familyId = familyId;
            this.maxTime = maxTime;
            this.count = count;
            // The per-family manager is looked up once here and is later used to create the
            // comment task.
            this.feedManager = getHub().getFeedManager(familyId);
        }

        public void start() {
            fetch();
        }

        private void fetch() {
            request = Feed.GetFreshStreamFeedsRequest.newBuilder()
                    .setFamilyId(familyId)
                    .setCount(count)
                    .setMaxTime(maxTime)
                    .build();
            final GetFreshStreamFeedsCall call = new GetFreshStreamFeedsCall(request);
            call.setListener(new ResultCallback() {
                @Override
                public void onResult(RequestCallback completer) {
                    // A failure event is fired only when there is an error and no result; every
                    // other case goes on to the comment step.
                    if (call.getError() != null && call.getResult() == null) {
                        fireEvent(new FeedListResponse(call.getError()));
                    } else {
                        handleFeeds(call.getResult());
                    }
                }
            });
            call.execute(false);
        }

        public void handleFeeds(Feed.GetFreshStreamFeedsResponse response) {
            // A fresh map per run; briefs from the comment response are merged in later, replacing
            // any entry with the same uid.
            userBriefs = new HashMap<>();
            for (Common.UserBrief b : response.getUserBriefList()) {
                userBriefs.put(b.getUid(), b);
            }
            List<Long> feedIds = new ArrayList<>(response.getStreamFeedList().size());
            feeds = new ArrayList<>(response.getStreamFeedList().size());
            scores = new ArrayList<>(response.getStreamFeedList().size());
            // feeds and scores stay index-aligned, so scores.get(i) is the score of feeds.get(i),
            // and feedIds lists the same feeds' ids in the same order for the comment request.
            for (Feed.StreamFeed feed : response.getStreamFeedList()) {
                feedIds.add(feed.getMember().getId());
                feeds.add(feed.getMember());
                scores.add(feed.getScore());
            }

            // Delivery always waits for the comment step, so even an empty page makes the comment
            // request before the event fires.
            fetchComments(feedIds);
        }

        public void fetchComments(List<Long> feeds) {
            Feed.GetCommentByIdsRequest request = Feed.GetCommentByIdsRequest.newBuilder()
                    .setFamilyId(familyId)
                    .addAllFeedId(feeds).build();
            // The task is created as an inner instance of this family's manager.
            final FamilyFeedManager.GetFeedCommentsTask task = feedManager.new GetFeedCommentsTask(request);
            task.setListener(new ResultCallback() {
                @Override
                public void onResult(RequestCallback c) {
                    // A failed comment fetch leaves comments null but does not stop delivery; the
                    // feed list is still fired without comments.
                    if (task.getResult() != null) {
                        comments = new HashMap<>();
                        Feed.GetCommentByIdsResponse response = task.getResult();
                        for (Feed.CommentArray array : response.getCommentArrayList()) {
                            comments.put(array.getFeedId(), array);
                        }
                        for (Common.UserBrief b : response.getUserBriefList()) {
                            userBriefs.put(b.getUid(), b);
                        }
                    }
                    deliver();
                }
            });
            task.execute(false);
        }

        private void deliver() {
            // The maxTime sent in the request is returned with the page, alongside the
            // index-aligned feeds and scores.
            FeedListResponse resultEvent = new FeedListResponse(feeds, scores, userBriefs, comments, request.getMaxTime());
            fireEvent(resultEvent);
        }
    }

    /**
     * Holds one page run: the message call, the optional batch feed call, and the results that
     * deliver packs into a single event.
     */
    final private class FeedMessagesLoader {
        private FeedProtoService.GetFeedMessagesCall currentCall;
        private FeedProtoService.GetFeedByIdsCall batchCall;
        // 返回的这三个值
        private Map<Pair<String, Long>, Common.FeedObject> feedObjects = new HashMap<>();
        private List<Common.CommentObject> streamMessages = new ArrayList<>();
        private List<Long> scores = new ArrayList<>();

        /**
         * Keyed by uid; a later brief with the same uid replaces an earlier one.
         */
        private Map<String, Common.UserBrief> userBriefs = new HashMap<>();
        private Feed.GetFeedMessagesRequest request;
        private boolean markReadOnFinish;

        public FeedMessagesLoader(Feed.GetFeedMessagesRequest request, boolean markReadOnFinish) {
            this.request = request;
            this.markReadOnFinish = markReadOnFinish;
        }

        public void start() {
            fetch();
        }

        public void fetch() {
            currentCall = new FeedProtoService.GetFeedMessagesCall(request);
            currentCall.setListener(new ResultCallback() {
                @Override
                public void onResult(RequestCallback completer) {
                    // Unlike the fresh-stream loader, either an error or a missing result fires
                    // the failure event, and deliver, with its read mark, is then never reached.
                    if (currentCall.getError() != null || currentCall.getResult() == null) {
                        fireEvent(new CommentFeedResponse(currentCall.getError()));
                    } else {
                        handleMessages();
                    }
                }
            });
            currentCall.execute(false);
        }

        private void handleMessages() {
            Feed.GetFeedMessagesResponse response = currentCall.getResult();

            List<Feed.StreamMessage> datas = response.getStreamMessageList();

            for (Common.UserBrief u : response.getUserBriefList()) {
                userBriefs.put(u.getUid(), u);
            }

            // 使用 set 去重
            Set<Pair<String, Long>> uniqueFeeds = new HashSet<>();

            // streamMessages and scores grow in step, so index i of each refers to the same
            // message.
            for (int i = 0; i < datas.size(); i++) {
                Feed.StreamMessage data = datas.get(i);
                streamMessages.add(data.getMember());
                scores.add(data.getScore());
                String familyId = data.getMember().getFamilyId();
                long feedId = data.getMember().getFeedId();
                // Pair equality compares both parts, so messages share a lookup only when both
                // family id and feed id match.
                Pair<String, Long> feedUniqueId = new Pair<>(familyId, feedId);
                // FeedObject 还没查出来
                if (feedObjects.get(feedUniqueId) == null) {
                    // On a loader's first run feedObjects is empty, so each pair reaches the set;
                    // the set collapses repeats, e.g. five messages on two feeds give a batch
                    // request of two ids.
                    uniqueFeeds.add(feedUniqueId);
                } else {
                    feedObjects.put(feedUniqueId, null);
                }
            }

            // An empty page skips the batch call; batchCall stays null and deliver fires at once
            // with empty results.
            if (uniqueFeeds.size() == 0) {
                deliver();
            } else {
                fetchFeedsByIds(uniqueFeeds);
            }
        }

        private void fetchFeedsByIds(Set<Pair<String, Long>> uniqueFeeds) {
            Feed.GetFeedByIdsRequest.Builder batchRequestBuilder = Feed.GetFeedByIdsRequest.newBuilder();
            for (Pair<String, Long> feedUniqueId : uniqueFeeds) {
                batchRequestBuilder.addFeedIds(Feed.FeedIdAndFamilyId.newBuilder()
                        .setFamilyId(feedUniqueId.first)
                        .setFeedId(feedUniqueId.second)
                        .build());
            }
            batchCall = new FeedProtoService.GetFeedByIdsCall(batchRequestBuilder.build());
            batchCall.setListener(new ResultCallback() {
                @Override
                public void onResult(RequestCallback completer) {
                    // Delivery runs whether or not the batch call succeeded; deliver checks for a
                    // result itself.
                    deliver();
                }
            });
            batchCall.execute(false);
        }

        private void deliver() {
            // Returned feeds are keyed by the family id and id inside each feed object, matching
            // the request pairs; feeds absent from the response are just absent from the map, and
            // the event still fires.
            if (batchCall != null && batchCall.getResult() != null) {
                Feed.GetFeedByIdsResponse response = batchCall.getResult();
                List<Feed.FeedInfo> feeds = response.getFeedsList();
                for (Feed.FeedInfo info : feeds) {
                    Common.FeedObject feedObject = info.getFeedObject();
                    feedObjects.put(new Pair<>(feedObject.getFamilyId(), feedObject.getId()), feedObject);
                }
            }

            Feed.GetFeedMessagesResponse response = currentCall.getResult();
            response.getStreamMessageList();

            // The read mark runs even when the batch feed call failed, and always before the event
            // is fired.
            markReadIfRequested();
            CommentFeedResponse event = new CommentFeedResponse(streamMessages, scores, feedObjects, userBriefs, request.getMaxTime());
            fireEvent(event);
        }

        private void markReadIfRequested() {
            if (markReadOnFinish) {
                getHub().getSyncService().markMessagesRead();
            }
        }
    }

    @ServiceName(name = "GetFreshStreamFeeds")
    private final class GetFreshStreamFeedsCall extends ProtoCall<Feed.GetFreshStreamFeedsResponse> {
        private Feed.GetFreshStreamFeedsRequest request;

        public GetFreshStreamFeedsCall(Feed.GetFreshStreamFeedsRequest request) {
            this.request = request;
        }

        @Override
        protected ListenableFuture<Feed.GetFreshStreamFeedsResponse> createFuture() {
            return FeedServiceGrpc.newFutureStub(getChannelManager().getChannel()).getFreshStreamFeeds(request);
        }

        @Override
        protected Feed.GetFreshStreamFeedsResponse callBlocking() {
            return FeedServiceGrpc.newBlockingStub(getChannelManager().getChannel()).getFreshStreamFeeds(request);
        }
    }
}
