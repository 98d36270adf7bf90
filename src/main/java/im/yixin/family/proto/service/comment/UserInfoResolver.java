/*
 * Resolves names through the user info held by the session's user service. With no session, no
 * service or no info, the nickname falls back to the uid and the photo to null.
 */
package im.yixin.family.proto.service.comment;

import im.yixin.family.proto.service.UserServiceClient;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;

/**
 * Looks up the current session's user service on every call, so results follow session changes.
 */
public class UserInfoResolver implements NameResolver {

    @Override
    public String getNickname(String uid) {
        UserServiceClient manager = getUserService();
        if (manager != null) {
            Common.UserInfo userInfo = manager.getUserInfo(uid);
            if (userInfo != null) {
                return userInfo.getNickname();
            }
        }
        // Returning the uid still leaves text to show; for example, an unknown "u1" displays as
        // "u1".
        return uid;
    }

    @Override
    public String getPhoto(String uid) {
        UserServiceClient manager = getUserService();
        if (manager != null) {
            Common.UserInfo userInfo = manager.getUserInfo(uid);
            return userInfo != null ? userInfo.getPhoto() : null;
        }
        return null;
    }

    /**
     * Null when no session is current, which both lookups treat as an unknown user.
     */
    private UserServiceClient getUserService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getUserService() : null;
    }
}
