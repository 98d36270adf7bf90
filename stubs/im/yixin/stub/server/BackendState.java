/*
 * Stand-in backend for the app's gRPC services: the in-memory state behind BackendServer (users,
 * sessions, verify codes, families and members, feeds, comments, feed messages, notifications and
 * the per-user sync tags), its helpers, and the one-lock answer/error plumbing every rpc uses.
 */
package im.yixin.stub.server;

import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Sync;

import io.grpc.Context;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All backend data, guarded by this object's monitor. Rpcs run their body through {@link #answer}.
 */
final class BackendState {

    // fm-errcode values (the app's ErrorCodes)
    static final int AUTH_USER_EXISTS = 801;
    static final int AUTH_TOO_FREQUENCY = 802;
    static final int USER_UNAUTHENTICATED = 1002;
    static final int USER_NOT_FOUND = 1003;
    static final int USER_NOT_BOUND = 1004;
    static final int MEMBER_NOT_IN_FAMILY = 2000;
    static final int FEED_NOT_EXIST = 2001;
    static final int FAMILY_MARK_DAY_ALREADY_DEAL = 2018;
    static final int FAMILY_MEMBER_ALREADY_DEAL = 2020;

    static final Metadata.Key<String> ERRCODE = Metadata.Key.of("fm-errcode", Metadata.ASCII_STRING_MARSHALLER);
    static final Metadata.Key<String> MESSAGE = Metadata.Key.of("fm-message", Metadata.ASCII_STRING_MARSHALLER);

    /** The caller's uid, set by the auth interceptor when the call carries a valid fm-uid/fm-session pair. */
    static final Context.Key<String> UID = Context.key("fm-uid");
    /** The caller's session token, set with {@link #UID}. */
    static final Context.Key<String> TOKEN = Context.key("fm-session");

    // indexes into UserRec.tags, one per SyncStatusResponse field
    static final int UINFO = 0;
    static final int FAMILIES = 1;
    static final int MEMBERS = 2;
    static final int UINFOS = 3;
    static final int UNREAD_FEEDS = 4;
    static final int UNREAD_MESSAGES = 5;

    static final class UserRec {
        String uid;
        String mobile;
        byte[] password;
        String nickname = "";
        String photo = "";
        int sex;
        long birthday;
        final Map<Common.ThirdParty, String> binds = new EnumMap<>(Common.ThirdParty.class);
        final List<Common.UserAddress> addresses = new ArrayList<>();
        final long[] tags = new long[6];
        long lastNotifyId;
        long messagesReadTime;
        final Map<String, Long> feedsReadTime = new HashMap<>();
        int pushTokenType;
        String pushToken;
    }

    static final class MemberRec {
        String id;
        String familyId;
        String uid = "";
        String phone = "";
        String remark = "";
        int type;
        int valid = 1;
        long joinTime;

        Common.FamilyMember toProto() {
            return Common.FamilyMember.newBuilder().setId(id).setFamilyId(familyId).setValid(valid)
                    .setUid(uid).setPhone(phone).setType(type).setRemark(remark).build();
        }
    }

    static final class FamilyRec {
        String id;
        String name = "";
        String icon = "";
        String creator;
        final List<Common.FamilyMarkDay> markDays = new ArrayList<>();
        final List<MemberRec> members = new ArrayList<>();
    }

    static final class FeedRec {
        Common.FeedObject feed;
        long score;
        final List<Common.CommentObject> comments = new ArrayList<>();
    }

    /** A feed message (StreamMessage) waiting for one user. */
    static final class MessageRec {
        String to;
        Common.CommentObject comment;
        long score;
    }

    static final class CodeRec {
        String code;
        long sentAt;
        int type;
    }

    /** An rpc body, run under the lock. */
    interface Body<T> {
        T run();
    }

    /** An error answer: status code plus the fm-errcode trailer. */
    static final class Fail extends RuntimeException {
        final Status.Code code;
        final int errcode;

        Fail(Status.Code code, int errcode, String message) {
            super(message, null, false, false);
            this.code = code;
            this.errcode = errcode;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, UserRec> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, CodeRec> codes = new HashMap<>();
    final Map<String, FamilyRec> families = new LinkedHashMap<>();
    final Map<Long, FeedRec> feeds = new LinkedHashMap<>();
    final List<MessageRec> messages = new ArrayList<>();
    final List<Sync.Notify> notifies = new ArrayList<>();

    private long tag = 1000;
    private long lastId = 10000;
    private long lastTime;

    /** The next value of the global tag counter (time tags, versions, timestamps). */
    long bumpTag() {
        return ++tag;
    }

    /** A fresh id for any record. */
    long nextId() {
        return ++lastId;
    }

    /** Now in ms, strictly increasing, so it also serves as a unique score. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static Fail fail(Status.Code code, int errcode, String message) {
        return new Fail(code, errcode, message);
    }

    /** Runs body under the lock and answers onNext + onCompleted, or the error status with its trailers. */
    <T> void answer(StreamObserver<T> out, Body<T> body) {
        T response;
        try {
            synchronized (this) {
                response = body.run();
            }
        } catch (Fail f) {
            Metadata trailers = new Metadata();
            trailers.put(ERRCODE, String.valueOf(f.errcode));
            if (f.getMessage() != null) {
                trailers.put(MESSAGE, f.getMessage());
            }
            out.onError(Status.fromCode(f.code).asRuntimeException(trailers));
            return;
        }
        out.onNext(response);
        out.onCompleted();
    }

    // ---- users and sessions

    /** The token of the first valid (uid, session) pair among the given header values, or null. */
    synchronized String sessionPair(Iterable<String> uids, Iterable<String> tokens) {
        if (uids == null || tokens == null) {
            return null;
        }
        for (String uid : uids) {
            for (String token : tokens) {
                if (uid.equals(sessions.get(token))) {
                    return token;
                }
            }
        }
        return null;
    }

    /** The calling user; the interceptor guarantees one on every rpc that needs it. */
    UserRec me() {
        String uid = UID.get();
        UserRec user = uid == null ? null : users.get(uid);
        if (user == null) {
            throw fail(Status.Code.FAILED_PRECONDITION, USER_UNAUTHENTICATED, "no session");
        }
        return user;
    }

    UserRec userByMobile(String mobile) {
        for (UserRec user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    String openSession(UserRec user) {
        String token = randomToken();
        sessions.put(token, user.uid);
        return token;
    }

    /** Registers a phone number; pending invites for that number turn into memberships. */
    UserRec createUser(String mobile) {
        UserRec user = new UserRec();
        user.uid = String.valueOf(nextId());
        user.mobile = mobile;
        user.lastNotifyId = notifies.isEmpty() ? 0 : notifies.get(notifies.size() - 1).getId();
        Arrays.fill(user.tags, bumpTag());
        users.put(user.uid, user);
        for (FamilyRec family : families.values()) {
            for (MemberRec m : family.members) {
                if (m.valid != 0 && m.type == 2 && mobile.equals(m.phone)) {
                    m.uid = user.uid;
                    m.type = 0;
                    m.joinTime = now();
                    touch(family, null, FAMILIES, MEMBERS, UINFOS);
                }
            }
        }
        return user;
    }

    Common.UserInfo info(UserRec user) {
        return Common.UserInfo.newBuilder().setUid(user.uid).setNickname(user.nickname).setPhoto(user.photo)
                .setSexValue(user.sex).setBirthday(user.birthday).setMobile(user.mobile).build();
    }

    Common.UserBrief brief(String uid) {
        UserRec user = users.get(uid);
        return user == null ? Common.UserBrief.newBuilder().setUid(uid).build()
                : Common.UserBrief.newBuilder().setUid(uid).setNickname(user.nickname).setPhoto(user.photo).build();
    }

    List<Common.UserBrief> briefs(Set<String> uids) {
        List<Common.UserBrief> list = new ArrayList<>();
        for (String uid : uids) {
            if (uid != null && !uid.isEmpty()) {
                list.add(brief(uid));
            }
        }
        return list;
    }

    /** Everyone sharing a family with uid, uid included. */
    Set<String> neighbours(String uid) {
        Set<String> result = new LinkedHashSet<>();
        result.add(uid);
        for (FamilyRec family : families.values()) {
            if (member(family, uid) != null) {
                for (MemberRec m : family.members) {
                    if (m.valid != 0 && !m.uid.isEmpty()) {
                        result.add(m.uid);
                    }
                }
            }
        }
        return result;
    }

    /** Bumps the global tag and sets the given kinds of the given users to it. */
    long touchUsers(Iterable<String> uids, int... kinds) {
        long t = bumpTag();
        for (String uid : uids) {
            UserRec user = users.get(uid);
            if (user != null) {
                for (int kind : kinds) {
                    user.tags[kind] = t;
                }
            }
        }
        return t;
    }

    /** Like touchUsers for every live member of family, plus extraUid (a member who just left). */
    long touch(FamilyRec family, String extraUid, int... kinds) {
        Set<String> uids = new LinkedHashSet<>();
        for (MemberRec m : family.members) {
            if (m.valid != 0 && !m.uid.isEmpty()) {
                uids.add(m.uid);
            }
        }
        if (extraUid != null) {
            uids.add(extraUid);
        }
        return touchUsers(uids, kinds);
    }

    // ---- families

    /** The live membership of uid in family, or null. */
    static MemberRec member(FamilyRec family, String uid) {
        for (MemberRec m : family.members) {
            if (m.valid != 0 && uid.equals(m.uid)) {
                return m;
            }
        }
        return null;
    }

    /** The family, if the caller is a live member of it; otherwise MEMBER_NOT_IN_FAMILY. */
    FamilyRec familyOf(UserRec user, String familyId) {
        FamilyRec family = families.get(familyId);
        if (family == null || member(family, user.uid) == null) {
            throw fail(Status.Code.PERMISSION_DENIED, MEMBER_NOT_IN_FAMILY, "not a member");
        }
        return family;
    }

    /** The family as the member m sees it (join time and validity are m's). */
    static Common.FamilyInfo familyInfo(FamilyRec family, MemberRec m) {
        return Common.FamilyInfo.newBuilder().setId(family.id).setJoinTime(m.joinTime).setValid(m.valid)
                .addAllMarkDay(family.markDays).setCreator(family.creator).setIcon(family.icon)
                .setName(family.name).build();
    }

    MemberRec addMember(FamilyRec family, String uid, String phone, String remark, int type) {
        MemberRec m = new MemberRec();
        m.id = String.valueOf(nextId());
        m.familyId = family.id;
        m.uid = uid;
        m.phone = phone;
        m.remark = remark;
        m.type = type;
        m.joinTime = now();
        family.members.add(m);
        return m;
    }

    // ---- feeds

    /** The feed with that id (in that family, when familyId is not null); otherwise FEED_NOT_EXIST. */
    FeedRec feed(String familyId, long feedId) {
        FeedRec rec = feeds.get(feedId);
        if (rec == null || (familyId != null && !familyId.equals(rec.feed.getFamilyId()))) {
            throw fail(Status.Code.NOT_FOUND, FEED_NOT_EXIST, "no such feed");
        }
        return rec;
    }

    /** Drops the feed messages about the given comment ids and tells their receivers. */
    void dropMessages(Set<Long> commentIds) {
        Set<String> receivers = new LinkedHashSet<>();
        for (Iterator<MessageRec> it = messages.iterator(); it.hasNext(); ) {
            MessageRec msg = it.next();
            if (commentIds.contains(msg.comment.getId())) {
                receivers.add(msg.to);
                it.remove();
            }
        }
        if (!receivers.isEmpty()) {
            touchUsers(receivers, UNREAD_MESSAGES);
        }
    }
}
