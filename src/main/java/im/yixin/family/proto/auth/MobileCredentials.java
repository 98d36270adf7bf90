/*
 * Credentials for logging in with a mobile account and a password. The password is kept as a
 * string and converted to bytes each time the secret is requested. The login method is always
 * MOBILE.
 */
package im.yixin.family.proto.auth;

import im.yixin.util.file.FileNameUtils;
import im.yixin.family.protobuf.User;

public class MobileCredentials implements LoginCredentials {

    private String account;
    private String password;

    public MobileCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }

    @Override
    public final String getAccount() {
        return account;
    }

    @Override
    public final byte[] getSecret() {
        return FileNameUtils.getBytes(password, false);
    }

    @Override
    public final User.UserLoginRequest.LoginBy getLoginBy() {
        return User.UserLoginRequest.LoginBy.MOBILE;
    }
}
