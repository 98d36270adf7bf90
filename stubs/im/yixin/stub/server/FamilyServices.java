/*
 * Stand-in backend for the app's gRPC services: RelationService (families, members, invites, mark
 * days) and FeedService (feeds, paging by score, comments and likes, feed messages) over the
 * in-memory BackendState. Registered by BackendServer.
 */
package im.yixin.stub.server;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;
import im.yixin.family.protobuf.FeedServiceGrpc;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.protobuf.RelationServiceGrpc;
import im.yixin.stub.server.BackendState.FamilyRec;
import im.yixin.stub.server.BackendState.FeedRec;
import im.yixin.stub.server.BackendState.MemberRec;
import im.yixin.stub.server.BackendState.MessageRec;
import im.yixin.stub.server.BackendState.UserRec;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static im.yixin.stub.server.BackendState.FAMILIES;
import static im.yixin.stub.server.BackendState.MEMBERS;
import static im.yixin.stub.server.BackendState.UINFOS;
import static im.yixin.stub.server.BackendState.UNREAD_FEEDS;
import static im.yixin.stub.server.BackendState.UNREAD_MESSAGES;
import static im.yixin.stub.server.BackendState.fail;

/**
 * The family and feed services of the replacement backend.
 */
final class FamilyServices {

    private FamilyServices() {
    }

    /** RelationService: every mutation bumps the tag and answers it as time_tag. */
    static final class Relations extends RelationServiceGrpc.RelationServiceImplBase {
        private final BackendState state;

        Relations(BackendState state) {
            this.state = state;
        }

        @Override
        public void createFamily(Relation.CreateFamilyRequest request, StreamObserver<Relation.CreateFamilyResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                FamilyRec family = new FamilyRec();
                family.id = String.valueOf(state.nextId());
                family.name = request.getName();
                family.creator = me.uid;
                state.families.put(family.id, family);
                MemberRec m = state.addMember(family, me.uid, me.mobile, "", 1);
                long t = state.touch(family, null, FAMILIES, MEMBERS, UINFOS);
                return Relation.CreateFamilyResponse.newBuilder()
                        .setFamily(BackendState.familyInfo(family, m)).setTimeTag(t).build();
            });
        }

        @Override
        public void getFamilys(Relation.GetFamilysRequest request, StreamObserver<Relation.GetFamilysResponse> out) {
            state.answer(out, () -> {
                // Every family the caller is or was in; left ones come with valid 0.
                UserRec me = state.me();
                Relation.GetFamilysResponse.Builder b = Relation.GetFamilysResponse.newBuilder()
                        .setTimeTag(me.tags[FAMILIES]);
                for (FamilyRec family : state.families.values()) {
                    MemberRec live = BackendState.member(family, me.uid);
                    MemberRec seen = live;
                    for (MemberRec m : family.members) {
                        if (seen == null && me.uid.equals(m.uid)) {
                            seen = m;
                        }
                    }
                    if (seen != null) {
                        b.addFamily(BackendState.familyInfo(family, seen));
                    }
                }
                return b.build();
            });
        }

        @Override
        public void getFamily(Relation.GetFamilyRequest request, StreamObserver<Relation.GetFamilyResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                FamilyRec family = state.familyOf(me, request.getFamilyId());
                return Relation.GetFamilyResponse.newBuilder()
                        .setFamily(BackendState.familyInfo(family, BackendState.member(family, me.uid))).build();
            });
        }

        @Override
        public void modeFamily(Relation.ModeFamilyRequest request, StreamObserver<Relation.ModeFamilyResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                FamilyRec family = state.familyOf(me, request.getFamilyId());
                if (request.hasName()) {
                    family.name = request.getName().getValue();
                }
                if (request.hasIcon()) {
                    family.icon = request.getIcon().getValue();
                }
                long t = state.touch(family, null, FAMILIES);
                return Relation.ModeFamilyResponse.newBuilder()
                        .setFamily(BackendState.familyInfo(family, BackendState.member(family, me.uid)))
                        .setTimeTag(t).build();
            });
        }

        @Override
        public void leaveFamily(Relation.LeaveFamilyRequest request, StreamObserver<Relation.LeaveFamilyResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                FamilyRec family = state.familyOf(me, request.getFamilyId());
                BackendState.member(family, me.uid).valid = 0;
                long t = state.touch(family, me.uid, FAMILIES, MEMBERS, UINFOS);
                return Relation.LeaveFamilyResponse.newBuilder().setTimeTag(t).build();
            });
        }

        @Override
        public void createMarkDay(Relation.CreateMarkDayRequest request, StreamObserver<Relation.CreateMarkDayResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                Common.FamilyMarkDay day = Common.FamilyMarkDay.newBuilder().setId(state.nextId())
                        .setFamilyId(family.id).setName(request.getName()).setMarkTime(request.getMarkTime()).build();
                family.markDays.add(day);
                long t = state.touch(family, null, FAMILIES);
                return Relation.CreateMarkDayResponse.newBuilder().setMarkDay(day).setTimeTag(t).build();
            });
        }

        @Override
        public void modeMarkDay(Relation.ModeMarkDayRequest request, StreamObserver<Relation.ModeMarkDayResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                int index = markDayIndex(family, request.getMarkDayId());
                Common.FamilyMarkDay.Builder day = family.markDays.get(index).toBuilder();
                if (request.hasName()) {
                    day.setName(request.getName().getValue());
                }
                if (request.hasMarkTime()) {
                    day.setMarkTime(request.getMarkTime().getValue());
                }
                family.markDays.set(index, day.build());
                long t = state.touch(family, null, FAMILIES);
                return Relation.ModeMarkDayResponse.newBuilder().setMarkDay(family.markDays.get(index)).setTimeTag(t).build();
            });
        }

        @Override
        public void deleteMarkDay(Relation.DeleteMarkDayRequest request, StreamObserver<Relation.DeleteMarkDayResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                family.markDays.remove(markDayIndex(family, request.getMarkDayId()));
                long t = state.touch(family, null, FAMILIES);
                return Relation.DeleteMarkDayResponse.newBuilder().setTimeTag(t).build();
            });
        }

        private static int markDayIndex(FamilyRec family, long id) {
            for (int i = 0; i < family.markDays.size(); i++) {
                if (family.markDays.get(i).getId() == id) {
                    return i;
                }
            }
            throw fail(Status.Code.NOT_FOUND, BackendState.FAMILY_MARK_DAY_ALREADY_DEAL, "mark day gone");
        }

        @Override
        public void inviteMember(Relation.InviteMemberRequest request, StreamObserver<Relation.InviteMemberResponse> out) {
            state.answer(out, () -> {
                // A registered number joins at once (type 0); any other waits as an invite (type 2)
                // until that number registers.
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                String phone = request.getPhone();
                UserRec invitee = state.userByMobile(phone);
                MemberRec m = null;
                for (MemberRec old : family.members) {
                    if (old.valid != 0 && (phone.equals(old.phone) || (invitee != null && invitee.uid.equals(old.uid)))) {
                        m = old;
                    }
                }
                long t;
                if (m == null) {
                    m = state.addMember(family, invitee == null ? "" : invitee.uid, phone,
                            request.hasRemark() ? request.getRemark().getValue() : "", invitee == null ? 2 : 0);
                    t = state.touch(family, null, FAMILIES, MEMBERS, UINFOS);
                } else {
                    t = state.me().tags[MEMBERS];
                }
                return Relation.InviteMemberResponse.newBuilder().setMember(m.toProto())
                        .setUserBrief(m.uid.isEmpty() ? Common.UserBrief.getDefaultInstance() : state.brief(m.uid))
                        .setTimeTag(t).build();
            });
        }

        @Override
        public void deleteMember(Relation.DeleteMemberRequest request, StreamObserver<Relation.DeleteMemberResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                MemberRec gone = null;
                for (MemberRec m : family.members) {
                    boolean match = request.getMemberType() == 2
                            ? m.type == 2 && m.phone.equals(request.getPhone().getValue())
                            : !m.uid.isEmpty() && m.uid.equals(request.getDelUid().getValue());
                    if (m.valid != 0 && match) {
                        gone = m;
                    }
                }
                if (gone == null) {
                    throw fail(Status.Code.FAILED_PRECONDITION, BackendState.FAMILY_MEMBER_ALREADY_DEAL, "member gone");
                }
                gone.valid = 0;
                long t = state.touch(family, gone.uid.isEmpty() ? null : gone.uid, FAMILIES, MEMBERS, UINFOS);
                return Relation.DeleteMemberResponse.newBuilder().setTimeTag(t).build();
            });
        }

        @Override
        public void getFamilyMember(Relation.GetFamilyMemberRequest request,
                                    StreamObserver<Relation.GetFamilyMemberResponse> out) {
            state.answer(out, () -> {
                // All member rows of the caller's families; removed ones come with valid 0.
                UserRec me = state.me();
                Relation.GetFamilyMemberResponse.Builder b = Relation.GetFamilyMemberResponse.newBuilder()
                        .setTimeTag(me.tags[MEMBERS]);
                for (FamilyRec family : state.families.values()) {
                    if (BackendState.member(family, me.uid) != null) {
                        for (MemberRec m : family.members) {
                            b.addMember(m.toProto());
                        }
                    }
                }
                return b.build();
            });
        }

        @Override
        public void getSingleFamilyMember(Relation.GetSingleFamilyMemberRequest request,
                                          StreamObserver<Relation.GetSingleFamilyMemberResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                Relation.GetSingleFamilyMemberResponse.Builder b = Relation.GetSingleFamilyMemberResponse.newBuilder();
                for (MemberRec m : family.members) {
                    if (m.valid != 0) {
                        b.addMember(m.toProto());
                    }
                }
                return b.build();
            });
        }
    }

    /** FeedService: feeds are paged by score (publish ms, unique), newest first. */
    static final class Feeds extends FeedServiceGrpc.FeedServiceImplBase {
        private static final int LIKE = 1;

        private final BackendState state;

        Feeds(BackendState state) {
            this.state = state;
        }

        @Override
        public void addFeed(Feed.AddFeedRequest request, StreamObserver<Feed.AddFeedResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                FamilyRec family = state.familyOf(me, request.getFeedObject().getFamilyId());
                FeedRec rec = new FeedRec();
                rec.feed = request.getFeedObject().toBuilder().setId(state.nextId()).setUid(me.uid).build();
                rec.score = state.now();
                state.feeds.put(rec.feed.getId(), rec);
                state.touch(family, null, UNREAD_FEEDS);
                return Feed.AddFeedResponse.newBuilder().setFeedId(rec.feed.getId()).build();
            });
        }

        @Override
        public void deleteFeed(Feed.DeleteFeedRequest request, StreamObserver<Feed.DeleteFeedResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                FeedRec rec = state.feed(family.id, request.getFeedId());
                state.feeds.remove(request.getFeedId());
                Set<Long> ids = new LinkedHashSet<>();
                for (Common.CommentObject c : rec.comments) {
                    ids.add(c.getId());
                }
                state.dropMessages(ids);
                state.touch(family, null, UNREAD_FEEDS);
                return Feed.DeleteFeedResponse.getDefaultInstance();
            });
        }

        @Override
        public void getMainStreamFeeds(Feed.GetMainStreamFeedsRequest request,
                                       StreamObserver<Feed.GetMainStreamFeedsResponse> out) {
            state.answer(out, () -> {
                List<Feed.StreamFeed> page = page(state.me(), request.getFamilyId(), request.getMaxTime(),
                        request.getCount(), false);
                return Feed.GetMainStreamFeedsResponse.newBuilder().addAllStreamFeed(page)
                        .addAllUserBrief(authors(page)).build();
            });
        }

        @Override
        public void getFreshStreamFeeds(Feed.GetFreshStreamFeedsRequest request,
                                        StreamObserver<Feed.GetFreshStreamFeedsResponse> out) {
            state.answer(out, () -> {
                List<Feed.StreamFeed> page = page(state.me(), request.getFamilyId(), request.getMaxTime(),
                        request.getCount(), true);
                return Feed.GetFreshStreamFeedsResponse.newBuilder().addAllStreamFeed(page)
                        .addAllUserBrief(authors(page)).build();
            });
        }

        /** Feeds of the family with score below maxTime, newest first; fresh = by others, unread by the caller. */
        private List<Feed.StreamFeed> page(UserRec me, String familyId, long maxTime, int count, boolean fresh) {
            FamilyRec family = state.familyOf(me, familyId);
            Long read = me.feedsReadTime.get(family.id);
            long readTime = read == null ? 0 : read;
            List<FeedRec> matches = new ArrayList<>();
            for (FeedRec rec : state.feeds.values()) {
                if (rec.feed.getFamilyId().equals(family.id) && rec.score < maxTime
                        && (!fresh || (!rec.feed.getUid().equals(me.uid) && rec.score > readTime))) {
                    matches.add(rec);
                }
            }
            Collections.sort(matches, new Comparator<FeedRec>() {
                @Override
                public int compare(FeedRec a, FeedRec b) {
                    return Long.compare(b.score, a.score);
                }
            });
            List<Feed.StreamFeed> page = new ArrayList<>();
            for (FeedRec rec : matches.subList(0, Math.min(Math.max(count, 0), matches.size()))) {
                page.add(Feed.StreamFeed.newBuilder().setMember(rec.feed).setScore(rec.score).build());
            }
            return page;
        }

        private List<Common.UserBrief> authors(List<Feed.StreamFeed> page) {
            Set<String> uids = new LinkedHashSet<>();
            for (Feed.StreamFeed f : page) {
                uids.add(f.getMember().getUid());
            }
            return state.briefs(uids);
        }

        private static List<Feed.CommentInfo> infos(FeedRec rec, boolean likes) {
            List<Feed.CommentInfo> list = new ArrayList<>();
            for (Common.CommentObject c : rec.comments) {
                if ((c.getType() == LIKE) == likes) {
                    list.add(Feed.CommentInfo.newBuilder().setCommentObject(c).build());
                }
            }
            return list;
        }

        private static void addPeople(Set<String> uids, FeedRec rec) {
            for (Common.CommentObject c : rec.comments) {
                uids.add(c.getUid());
                uids.add(c.getReplyUid());
            }
        }

        @Override
        public void getCommentByIds(Feed.GetCommentByIdsRequest request, StreamObserver<Feed.GetCommentByIdsResponse> out) {
            state.answer(out, () -> {
                // One array per requested id (empty for a feed that is gone), so the app finds every id.
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                Feed.GetCommentByIdsResponse.Builder b = Feed.GetCommentByIdsResponse.newBuilder();
                Set<String> uids = new LinkedHashSet<>();
                for (long id : request.getFeedIdList()) {
                    Feed.CommentArray.Builder array = Feed.CommentArray.newBuilder().setFeedId(id);
                    FeedRec rec = state.feeds.get(id);
                    if (rec != null && rec.feed.getFamilyId().equals(family.id)) {
                        array.addAllLikes(infos(rec, true)).addAllComments(infos(rec, false));
                        addPeople(uids, rec);
                    }
                    b.addCommentArray(array);
                }
                return b.addAllUserBrief(state.briefs(uids)).build();
            });
        }

        @Override
        public void getFeedDetail(Feed.GetFeedDetailRequest request, StreamObserver<Feed.GetFeedDetailResponse> out) {
            state.answer(out, () -> {
                FamilyRec family = state.familyOf(state.me(), request.getFamilyId());
                FeedRec rec = state.feed(family.id, request.getFeedId());
                Set<String> uids = new LinkedHashSet<>();
                uids.add(rec.feed.getUid());
                addPeople(uids, rec);
                return Feed.GetFeedDetailResponse.newBuilder().setFeedObject(rec.feed)
                        .addAllUserBrief(state.briefs(uids)).addAllLikes(infos(rec, true))
                        .addAllComments(infos(rec, false)).build();
            });
        }

        @Override
        public void getFeedByIds(Feed.GetFeedByIdsRequest request, StreamObserver<Feed.GetFeedByIdsResponse> out) {
            state.answer(out, () -> {
                // Feeds that are gone or outside the caller's families are left out.
                UserRec me = state.me();
                Feed.GetFeedByIdsResponse.Builder b = Feed.GetFeedByIdsResponse.newBuilder();
                for (Feed.FeedIdAndFamilyId id : request.getFeedIdsList()) {
                    FeedRec rec = state.feeds.get(id.getFeedId());
                    FamilyRec family = state.families.get(id.getFamilyId());
                    if (rec != null && family != null && rec.feed.getFamilyId().equals(family.id)
                            && BackendState.member(family, me.uid) != null) {
                        b.addFeeds(Feed.FeedInfo.newBuilder().setFeedObject(rec.feed));
                    }
                }
                return b.build();
            });
        }

        @Override
        public void addComment(Feed.AddCommentRequest request, StreamObserver<Feed.AddCommentResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                Common.CommentObject sent = request.getCommentObject();
                FeedRec rec = state.feed(null, sent.getFeedId());
                state.familyOf(me, rec.feed.getFamilyId());
                if (sent.getType() == LIKE) {
                    Common.CommentObject like = likeOf(rec, me.uid);
                    if (like != null) {
                        return Feed.AddCommentResponse.newBuilder().setCommentId(like.getId()).build();
                    }
                }
                Common.CommentObject comment = sent.toBuilder().setId(state.nextId()).setUid(me.uid)
                        .setFamilyId(rec.feed.getFamilyId()).setCommTime(state.now()).build();
                rec.comments.add(comment);
                // A message for the feed's author and for the one replied to, unless that is the caller.
                Set<String> receivers = new LinkedHashSet<>();
                receivers.add(rec.feed.getUid());
                receivers.add(comment.getReplyUid());
                receivers.remove(me.uid);
                receivers.remove("");
                for (String to : receivers) {
                    MessageRec msg = new MessageRec();
                    msg.to = to;
                    msg.comment = comment;
                    msg.score = comment.getCommTime();
                    state.messages.add(msg);
                }
                if (!receivers.isEmpty()) {
                    state.touchUsers(receivers, UNREAD_MESSAGES);
                }
                return Feed.AddCommentResponse.newBuilder().setCommentId(comment.getId()).build();
            });
        }

        private static Common.CommentObject likeOf(FeedRec rec, String uid) {
            for (Common.CommentObject c : rec.comments) {
                if (c.getType() == LIKE && c.getUid().equals(uid)) {
                    return c;
                }
            }
            return null;
        }

        @Override
        public void deleteComment(Feed.DeleteCommentRequest request, StreamObserver<Feed.DeleteCommentResponse> out) {
            state.answer(out, () -> {
                // An unlike comes as type 1 with comment id 0: the caller's like on that feed.
                UserRec me = state.me();
                FeedRec rec = state.feed(null, request.getFeedId());
                state.familyOf(me, rec.feed.getFamilyId());
                Common.CommentObject gone = null;
                if (request.getCommentType() == LIKE && request.getCommentId() == 0) {
                    gone = likeOf(rec, me.uid);
                } else {
                    for (Common.CommentObject c : rec.comments) {
                        if (c.getId() == request.getCommentId()) {
                            gone = c;
                        }
                    }
                }
                if (gone == null) {
                    return Feed.DeleteCommentResponse.newBuilder().setCommentId(request.getCommentId()).build();
                }
                rec.comments.remove(gone);
                state.dropMessages(Collections.singleton(gone.getId()));
                return Feed.DeleteCommentResponse.newBuilder().setCommentId(gone.getId()).build();
            });
        }

        @Override
        public void getFeedMessages(Feed.GetFeedMessagesRequest request, StreamObserver<Feed.GetFeedMessagesResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                List<MessageRec> mine = new ArrayList<>();
                for (MessageRec msg : state.messages) {
                    if (msg.to.equals(me.uid) && msg.score < request.getMaxTime()) {
                        mine.add(msg);
                    }
                }
                Collections.sort(mine, new Comparator<MessageRec>() {
                    @Override
                    public int compare(MessageRec a, MessageRec b) {
                        return Long.compare(b.score, a.score);
                    }
                });
                Feed.GetFeedMessagesResponse.Builder b = Feed.GetFeedMessagesResponse.newBuilder();
                Set<String> uids = new LinkedHashSet<>();
                for (MessageRec msg : mine.subList(0, Math.min(Math.max(request.getCount(), 0), mine.size()))) {
                    b.addStreamMessage(Feed.StreamMessage.newBuilder().setMember(msg.comment).setScore(msg.score));
                    uids.add(msg.comment.getUid());
                    uids.add(msg.comment.getReplyUid());
                }
                return b.addAllUserBrief(state.briefs(uids)).build();
            });
        }

        @Override
        public void cleanFeedMessages(Feed.CleanFeedMessagesRequest request, StreamObserver<Feed.CleanFeedMessagesResponse> out) {
            state.answer(out, () -> {
                UserRec me = state.me();
                for (Iterator<MessageRec> it = state.messages.iterator(); it.hasNext(); ) {
                    if (it.next().to.equals(me.uid)) {
                        it.remove();
                    }
                }
                me.tags[UNREAD_MESSAGES] = state.bumpTag();
                return Feed.CleanFeedMessagesResponse.getDefaultInstance();
            });
        }
    }
}
