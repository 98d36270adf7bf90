/*
 * Wraps a possibly null Session so that its encoded token can be read back. fromToken returns null
 * instead of a holder when the token cannot be turned into a session.
 */
package im.yixin.family.proto.auth;

public final class SessionHolder {

    private Session session;

    public SessionHolder(Session session) {
        this.session = session;
    }

    public final Session getSession() {
        return session;
    }

    public final String getToken() {
        return session != null ? session.toToken() : null;
    }

    public static SessionHolder fromToken(String token) {
        Session session = Session.fromToken(token);
        return session != null ? new SessionHolder(session) : null;
    }
}
