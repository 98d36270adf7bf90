/*
 * Callbacks through which an AuthHandler reports the end of an auth; bind repeats the flag given
 * to start.
 */
package im.yixin.family.ui.third.auth;

public interface AuthListener {
    /**
     * 认证成功
     */
    void onAuthSuccess(AuthResult result, boolean bind);
    /**
     * 认证失败
     */
    void onAuthFailed();

}
