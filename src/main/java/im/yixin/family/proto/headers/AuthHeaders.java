/*
 * Copies a Session's uid and token into request metadata under the fm-uid and fm-session keys.
 */
package im.yixin.family.proto.headers;

import android.text.TextUtils;

import im.yixin.family.proto.auth.Session;

import io.grpc.Metadata;

/**
 * 认证请求头
 */
public class AuthHeaders {


    /**
     * 设置身份认证相关的请求头
     *
     * @param headers 请求头
     */
    public static void putAuthHeaders(Metadata headers, Session session) {
        // A null session adds nothing, and each value is skipped on its own when it is null or
        // empty. Metadata.put appends, so calling this twice adds duplicate entries.
        if (session != null) {
            String uid = session.getUid();
            if (!TextUtils.isEmpty(uid)) {
                headers.put(HeaderKeys.uid, uid);
            }
            String sessionStr = session.getToken();
            if (!TextUtils.isEmpty(sessionStr)) {
                headers.put(HeaderKeys.session, sessionStr);
            }
        }
    }

}
