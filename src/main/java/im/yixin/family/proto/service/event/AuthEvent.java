/*
 * Carries the result of a login attempt together with the UserLoginRequest that was sent: either
 * the login response code, or a Throwable when no answer came. Both constructors pass the same
 * fixed code to ErrorEvent, so success is read through isLoginSuccessful, not through the code.
 */
package im.yixin.family.proto.service.event;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;

// event for auth answer
public class AuthEvent extends ErrorEvent {
    private final User.UserLoginRequest request;
    private final User.UserLoginResponse.LoginResponseCode responseCode;

    // login failure, no request result received
    public AuthEvent(User.UserLoginRequest request, Throwable cause) {
        super(-2147483646, cause);
        this.request = request;
        // The response code stays null in this form, so isLoginSuccessful is false for it.
        this.responseCode = null;
    }

    public AuthEvent(User.UserLoginRequest request, User.UserLoginResponse.LoginResponseCode responseCode) {
        super(-2147483646);
        this.request = request;
        this.responseCode = responseCode;
    }

    public final boolean isExtendedLogin() {
        // Any LoginBy constant declared after DEVICE_KEY counts as extended, so the result depends
        // on the enum's declaration order.
        return request.getType().ordinal() > User.UserLoginRequest.LoginBy.DEVICE_KEY.ordinal();
    }

    public final boolean isLoginSuccessful() {
        return !hasCause() && responseCode == User.UserLoginResponse.LoginResponseCode.SUCCESS;
    }

    @Override
    public String toString() {
        return "this is a auth event";
    }
}
