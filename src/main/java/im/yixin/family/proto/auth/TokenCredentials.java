/*
 * Credentials that log in with an account and a token string. The login method is chosen by the
 * caller rather than being fixed.
 */
package im.yixin.family.proto.auth;

import im.yixin.family.protobuf.User;

public class TokenCredentials implements LoginCredentials {

    private String account;
    private String token;
    private User.UserLoginRequest.LoginBy loginBy;

    public TokenCredentials(String account, String token, User.UserLoginRequest.LoginBy loginBy) {
        this.account = account;
        this.token = token;
        this.loginBy = loginBy;
    }

    @Override
    public final String getAccount() {
        return account;
    }

    @Override
    public final byte[] getSecret() {
        // Converts the token with the platform default charset each time the secret is read.
        return token.getBytes();
    }

    @Override
    public final User.UserLoginRequest.LoginBy getLoginBy() {
        return loginBy;
    }
}
