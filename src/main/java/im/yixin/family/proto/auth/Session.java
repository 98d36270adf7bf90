/*
 * Represents a logged-in session as a user id plus a token, with a one-shot closed flag and a
 * round trip to a single encoded string. toToken writes both fields as JSON under the keys uid and
 * session, takes the UTF-8 bytes and passes them through CodecUtils.encode; fromToken reverses
 * those steps. Equality and hash use only the uid, so two sessions for the same user compare equal
 * whatever their tokens.
 */
package im.yixin.family.proto.auth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.base.util.CodecUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class Session {

    /**
     * Starts false and flips to true at most once through tryClose.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    private final String uid;
    private final String token;

    public Session(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof Session) {
                result = this.uid.equals(((Session) o).uid);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    public final String getUid() {
        return uid;
    }

    public final String getToken() {
        return token;
    }

    public final boolean isOpen() {
        return !closed.get();
    }

    /**
     * Returns true only for the one caller that moves the flag from open to closed; every later
     * call returns false, even from other threads.
     */
    public final boolean tryClose() {
        return closed.compareAndSet(false, true);
    }

    public final String toToken() {
        JSONObject object = new JSONObject();

        object.put("uid", uid);
        object.put("session", token);

        object.toJSONString();

        String result = null;

        // Any failure while encoding is printed and swallowed, so the method returns null instead
        // of throwing.
        try {
            result = CodecUtils.encode(object.toJSONString().getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Session fromToken(String token) {
        Session result = null;

        if (!TextUtils.isEmpty(token)) {

            try {
                JSONObject object = (JSONObject) JSONObject.parse(new String(CodecUtils.decode(token), "UTF-8"));

                String uid = object.getString("uid");
                String session = object.getString("session");
                // Yields null rather than a session when either field is missing or empty, or when
                // decoding or parsing throws.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(session)) {
                    result = new Session(uid, session);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        return result;
    }
}
