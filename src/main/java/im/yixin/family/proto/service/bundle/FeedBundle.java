/*
 * Holds one feed with its likes, comments and the user briefs needed to name their authors, and
 * carries them across process boundaries as a Parcelable. Likes and comments sit in separate
 * lists. addComment routes an incoming record by its type and skips duplicate ids, while
 * removeLike and removeComment drop records by id. Records become LikeEntry or CommentEntry views
 * on demand through CommentFactory, using a resolver built from the user map. When the viewer
 * wrote the feed, the display name and photo come from the session instead. Equality and hashing
 * use only the viewer uid and the feed.
 */
package im.yixin.family.proto.service.bundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import im.yixin.family.proto.service.comment.CommentEntry;
import im.yixin.family.proto.service.comment.CommentFactory;
import im.yixin.family.proto.service.comment.LikeEntry;
import im.yixin.family.proto.service.comment.NameResolver;
import im.yixin.family.proto.service.comment.UserBriefResolver;
import im.yixin.family.proto.service.comment.UserInfoResolver;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Feed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FeedBundle implements Parcelable {
    private final String uid;

    /**
     * Sort key: the feed's shoot time, or the stream score when built from a StreamFeed; 0 from
     * the feed-only constructor.
     */
    private final long score;
    private final Common.FeedObject feed;

    private final List<Common.CommentObject> likes;
    private final List<Common.CommentObject> comments;

    private final Map<String, Common.UserBrief> users;

    /**
     * Resolves names from the users map passed in; null only in the feed-only constructor.
     */
    private final NameResolver nameResolver;
    /**
     * Set only when the viewer owns the feed; it then takes priority over nameResolver for the
     * display name and photo.
     */
    private final NameResolver photoResolver;

    /**
     * Feed-only form: everything but the feed is null and score is 0, so the like and comment
     * counts report 0 and hasLiked reports false.
     */
    FeedBundle(Common.FeedObject feed) {
        this.uid = null;
        this.score = 0;
        this.feed = feed;
        this.likes = null;
        this.comments = null;
        this.users = null;
        this.nameResolver = null;
        this.photoResolver = null;
    }

    FeedBundle(String uid, Common.FeedObject feed, List<Common.CommentObject> likes, List<Common.CommentObject> comments, Map<String, Common.UserBrief> users) {
        this.uid = uid;
        this.feed = feed;
        // A null feed gives score 0 here; the StreamFeed constructor takes the server score
        // instead.
        this.score = feed != null ? feed.getShootTime() : 0;
        this.likes = likes;
        this.comments = comments;
        this.users = users;
        this.nameResolver = new UserBriefResolver(users);
        // isOwner reads uid and feed, so this must come after those assignments.
        this.photoResolver = isOwner()
            ? new UserInfoResolver()
            : null;
    }

    FeedBundle(String uid, Feed.StreamFeed streamFeed, List<Common.CommentObject> likes, List<Common.CommentObject> comments, Map<String, Common.UserBrief> users) {
        this.uid = uid;
        this.score = streamFeed.getScore();
        this.feed = streamFeed.getMember();
        this.likes = likes;
        this.comments = comments;
        this.users = users;
        this.nameResolver = new UserBriefResolver(users);
        this.photoResolver = isOwner()
            ? new UserInfoResolver()
            : null;
    }

    public final long getScore() {
        return score;
    }

    public final Common.FeedObject getFeed() {
        return feed;
    }

    public final long getFeedId() {
        return feed.getId();
    }

    public final String getAuthorUid() {
        return feed.getUid();
    }

    /**
     * For the owner, the viewer's uid is looked up through the session, which falls back to the
     * uid itself when no info is held. Otherwise the author's uid is looked up in the user map,
     * giving null if absent.
     */
    public final String getDisplayName() {
        return photoResolver != null
            ? photoResolver.getNickname(uid)
            : nameResolver.getNickname(feed.getUid());
    }

    /**
     * Uses the same source choice as getDisplayName, but neither path falls back to the uid, so
     * the photo may be null.
     */
    public final String getDisplayPhoto() {
        return photoResolver != null
            ? photoResolver.getPhoto(uid)
            : nameResolver.getPhoto(feed.getUid());
    }

    /**
     * Decides which resolver supplies the display name and photo.
     */
    public final boolean isOwner() {
        return uid.equals(feed.getUid());
    }

    public final String getFamilyId() {
        return feed.getFamilyId();
    }

    ///////////////////////////////////////////////////////////////////////////
    // like
    ///////////////////////////////////////////////////////////////////////////

    public final int getLikeCount() {
        return likes != null ? likes.size() : 0;
    }

    public final LikeEntry getLike(int index) {
        // CommentFactory builds a LikeEntry only for type 1, which addComment ensures for the
        // records it routes here.
        return (LikeEntry) CommentFactory.create(likes.get(index), nameResolver, uid);
    }

    /**
     * Linear scan for a like whose author is the viewer; false when there are no likes.
     */
    public final boolean hasLiked() {
        if (likes != null) {
            for (Common.CommentObject comment : likes) {
                if (uid.equals(comment.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Id of the viewer's first like in list order, or 0 when none is found.
     */
    public final long getLikeId() {
        if (likes != null) {
            for (Common.CommentObject comment : likes) {
                if (uid.equals(comment.getUid())) {
                    return comment.getId();
                }
            }
        }
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // comment
    ///////////////////////////////////////////////////////////////////////////

    public final int getCommentCount() {
        return comments != null ? comments.size() : 0;
    }

    public final CommentEntry getComment(int index) {
        // A record with a reply uid becomes a ReplyEntry, which is still a CommentEntry, so the
        // cast covers both plain comments and replies.
        return (CommentEntry) CommentFactory.create(comments.get(index), nameResolver, uid);
    }

    /**
     * Type 1 goes to likes and type 0 to comments; null and any other type are ignored. The target
     * list must be non-null and mutable, which holds for the lists built by FeedBundleFactory and
     * the parcel reader.
     */
    public final void addComment(Common.CommentObject comment) {
        if (comment != null) {
            if (comment.getType() == 1) {
                addUnique(likes, comment);
            } else if (comment.getType() == 0) {
                addUnique(comments, comment);
            }
        }
    }

    /**
     * The duplicate check uses only the id. A record with an existing id is dropped, not replaced,
     * so a changed copy keeps the old content.
     */
    private static void addUnique(List<Common.CommentObject> array, Common.CommentObject comment) {
        for (Common.CommentObject c : array) {
            if (c.getId() == comment.getId()) {
                return;
            }
        }
        array.add(comment);
    }

    public boolean removeLike(long commentId) {
        return removeById(likes, commentId);
    }

    public boolean removeComment(long commentId) {
        return removeById(comments, commentId);
    }

    /**
     * Removes at most the first record with the given id and reports whether one was found.
     */
    private boolean removeById(List<Common.CommentObject> array, long commentId) {
        boolean removed = false;
        for (Iterator<Common.CommentObject> it = array.iterator(); it.hasNext(); ) {
            Common.CommentObject object = it.next();
            if (object.getId() == commentId) {
                it.remove();
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * Debug text with CRLF line breaks: feed id, author, the like count with liker uids separated
     * by spaces, then the same for comments. Both lists must be non-null.
     */
    public final String describe() {
        StringBuilder builder = new StringBuilder();

        builder.append("fid: " + feed.getId());
        builder.append("\r\n");
        builder.append("feed uid: " + feed.getUid());

        builder.append("\r\n");
        builder.append("like count: " + likes.size());
        builder.append("\r\n");
        for (int i = 0; i < likes.size(); i++) {
            Common.CommentObject like = likes.get(i);
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(like.getUid());
        }

        builder.append("\r\n");
        builder.append("comment count: " + comments.size());
        builder.append("\r\n");
        for (int i = 0; i < comments.size(); i++) {
            Common.CommentObject comment = comments.get(i);
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(comment.getUid());
        }

        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedBundle bundle = (FeedBundle) o;

        // Two bundles are equal when both the viewer uid and the feed match, null-safe on each;
        // likes, comments, users and score are ignored.
        return !(uid != null ? !uid.equals(bundle.uid) : bundle.uid != null) && !(feed != null ? !feed.equals(bundle.feed) : bundle.feed != null);

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, as 31 times the uid hash plus the feed
        // hash.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (feed != null ? feed.hashCode() : 0);
        return result;
    }

    /**
     * Reads in the exact order writeToParcel writes: uid, feed bytes, user bundle, then the
     * counted likes and the counted comments.
     */
    public static final Creator<FeedBundle> CREATOR = new Creator<FeedBundle>() {
        @Override
        public FeedBundle createFromParcel(Parcel source) {
            String uid = source.readString();

            Common.FeedObject feed = null;
            // The feed arrives as a serialized ByteString; a parse failure is printed and leaves
            // feed null.
            ByteString feedData = (ByteString) source.readSerializable();
            try {
                feed = feedData != null ? Common.FeedObject.parseFrom(feedData) : null;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

            // The try wraps the whole loop, so one bad brief ends it and keeps the users read so
            // far.
            Bundle userBundle = source.readBundle(getClass().getClassLoader());
            Map<String, Common.UserBrief> users = new ArrayMap<>();
            try {
                for (String key : userBundle.keySet()) {
                    ByteString userData = (ByteString) userBundle.getSerializable(key);
                    Common.UserBrief user = Common.UserBrief.parseFrom(userData);
                    users.put(key, user);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

            // Likes must be read before comments to match the write order.
            List<Common.CommentObject> likes = readCommentObjects(source);
            List<Common.CommentObject> comments = readCommentObjects(source);

            return new FeedBundle(uid, feed, likes, comments, users);
        }

        // Reads a count followed by that many ByteStrings. A bad record is printed and ends
        // reading, keeping the earlier ones; a count of 0 or less gives an empty list.
        private List<Common.CommentObject> readCommentObjects(Parcel source) {
            int likeCount = source.readInt();
            List<Common.CommentObject> likes = new LinkedList<>();
            if (likeCount > 0) {
                while (likeCount > 0) {
                    --likeCount;
                    try {
                        Common.CommentObject like = Common.CommentObject.parseFrom((ByteString) source.readSerializable());
                        likes.add(like);
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            return likes;
        }

        @Override
        public FeedBundle[] newArray(int size) {
            return new FeedBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel. The feed and each message are written as
        // protobuf ByteStrings through writeSerializable.
        dest.writeString(uid);
        dest.writeSerializable(feed.toByteString());

        // Users go into a Bundle keyed by uid, skipping null briefs; users must be non-null here.
        Bundle userBundle = new Bundle();
        for (String uid : users.keySet()) {
            Common.UserBrief user = users.get(uid);
            if (user != null) {
                ByteString userData = user.toByteString();
                userBundle.putSerializable(uid, userData);
            }
        }
        dest.writeBundle(userBundle);

        // A null list is written as count 0, so it reads back as an empty list.
        dest.writeInt(likes == null ? 0 : likes.size());
        if (likes != null) {
            for (Common.CommentObject like : likes) {
                dest.writeSerializable(like.toByteString());
            }
        }

        dest.writeInt(comments == null ? 0 : comments.size());
        if (comments != null) {
            for (Common.CommentObject comment : comments) {
                dest.writeSerializable(comment.toByteString());
            }
        }
    }
}
