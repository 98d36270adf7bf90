/*
 * Keeps a paged, in-memory list of feed comments, plus the feeds and user briefs they refer to,
 * and exposes it through a CommentRepository view. Pages are requested from FeedProtoService and
 * arrive later as events. start() must therefore register this manager before loads produce
 * anything. Each matching event merges the page into the shared lists and maps and then notifies
 * the repository's listeners, while a second event code empties everything. The repository reads
 * these same fields directly, so it reflects each update at once.
 */
package im.yixin.family.feed;

import android.util.Pair;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventManager;
import im.yixin.family.proto.service.FeedProtoService;
import im.yixin.family.proto.service.bundle.CommentBundle;
import im.yixin.family.proto.service.comment.NameResolver;
import im.yixin.family.proto.service.comment.UserBriefResolver;
import im.yixin.family.proto.service.event2.CommentFeedResponse;
import im.yixin.family.session.SessionManager;
import im.yixin.family.protobuf.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentManager implements YXFEventManager.Listener {

    private List<Common.CommentObject> comments = new ArrayList<>();
    private List<Long> scores = new ArrayList<>();

    /**
     * Keyed by (family id, feed id), the same pair findFeed builds from a comment.
     */
    private Map<Pair<String, Long>, Common.FeedObject> feeds = new HashMap<>();
    private Map<String, Common.UserBrief> users = new HashMap<>();
    /**
     * Built over the users map instance itself; that map is only cleared and refilled in place,
     * never reassigned.
     */
    private NameResolver nameResolver = new UserBriefResolver(users);

    /**
     * Starts true so a view reports more data before any page has arrived.
     */
    private boolean hasMore = true;

    private final FeedProtoService service;
    private final CommentRepository repository = new CommentRepository() {
        @Override
        public int size() {
            return comments.size();
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        @Override
        public CommentBundle getBundle(int index) {
            // A fresh bundle is built on every call; findFeed yields null when the comment's feed
            // was in no merged page.
            return new CommentBundle(getComment(index), findFeed(getComment(index)), nameResolver, service.getAccountId());
        }

        @Override
        public Common.CommentObject getComment(int index) {
            return comments.get(index);
        }

        public Common.FeedObject findFeed(Common.CommentObject feedObject) {
            return feeds.get(new Pair<>(feedObject.getFamilyId(), feedObject.getFeedId()));
        }

    };
    private Object listenerToken;

    public CommentManager(FeedProtoService service) {
        this.service = service;
    }

    public final void start() {
        listenerToken = YXFEventManager.getInstance().register(this);
    }

    public final void stop() {
        YXFEventManager.getInstance().unregister(listenerToken);
    }

    public CommentRepository getRepository() {
        return repository;
    }

    public final void loadFirstPage() {
        // Long.MAX_VALUE as cursor marks a first-page request, which applyResponse answers by
        // resetting all held state.
        service.fetchFeedMessages(Long.MAX_VALUE, 20,true);
    }

    public final void loadNextPage() {
        service.fetchFeedMessages(getNextCursor(), 20, false);
    }

    public final void clearMessages(){

        service.cleanFeedMessages();
    }

    public final void fetchComments(long feedId,String familyId){

        // Goes through the current session's feed manager for that family rather than this
        // manager's service, and nothing here handles the result.
        SessionManager.getInstance().getCurrentSession().getFeedManager(familyId).getFeedDetail(feedId);
    }

    /**
     * The last held score is the cursor for the next page; with nothing held it falls back to the
     * first-page cursor.
     */
    private long getNextCursor() {
        if (scores.size() == 0) {
            return Long.MAX_VALUE;
        } else {
            return scores.get(scores.size() - 1);
        }
    }

    @Override
    public void onEvent(YXFEvent event) {
        // comment feed fetched
        if (event.getCode() == -2147155967) {
            CommentFeedResponse response = (CommentFeedResponse) event;
            if (!response.hasCause()) {

                applyResponse(response);
                // A page shorter than the 20 requested means the end was reached; for example, 13
                // comments sets hasMore to false.
                hasMore = response.getComments().size() >= 20;
            }
            // Listeners are told even when the response carries a cause, so a view can leave its
            // loading state.
            for (CommentRepository.ChangeListener listener : repository.listeners) {
                listener.onChanged();
            }

        // comments cleaned
        } else if (event.getCode() == -2147155966) {
            // Clearing leaves hasMore as it was and notifies no listener.
            comments.clear();
            scores.clear();
            feeds.clear();
            users.clear();
        }
    }

    private void applyResponse(CommentFeedResponse response) {
        // A first-page response replaces everything held; any other cursor appends after it.
        if (response.getCursor() == Long.MAX_VALUE) {

            comments.clear();
            scores.clear();
            feeds.clear();
            users.clear();
        }

        comments.addAll(response.getComments());
        scores.addAll(response.getScores());
        feeds.putAll(response.getFeeds());
        users.putAll(response.getUsers());
    }

}
