/*
 * Supplies the account, secret bytes and login method that together identify a user when logging
 * in.
 */
package im.yixin.family.proto.auth;

import im.yixin.family.protobuf.User;

public interface LoginCredentials {

    public String getAccount();

    public byte[] getSecret();

    public User.UserLoginRequest.LoginBy getLoginBy();
}
