/*
 * Looks up the nickname and photo in a uid-keyed map of user briefs, returning null for an unknown
 * uid or a null map.
 */
package im.yixin.family.proto.service.comment;

import im.yixin.family.protobuf.Common;

import java.util.Map;

public final class UserBriefResolver implements NameResolver {

    private final Map<String, Common.UserBrief> briefs;

    public UserBriefResolver(Map<String, Common.UserBrief> briefs) {
        this.briefs = briefs;
    }

    @Override
    public String getNickname(String uid) {
        // There is no fallback to the uid here, unlike UserInfoResolver.
        Common.UserBrief brief = briefs != null ? briefs.get(uid) : null;
        return brief != null ? brief.getNickname() : null;
    }

    @Override
    public String getPhoto(String uid) {
        Common.UserBrief brief = briefs != null ? briefs.get(uid) : null;
        return brief != null ? brief.getPhoto() : null;
    }
}
