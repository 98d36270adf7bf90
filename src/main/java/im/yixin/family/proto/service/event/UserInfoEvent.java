/*
 * Carries one user profile under a fixed code; the only constructor takes a UserInfo and has no
 * Throwable form.
 */
package im.yixin.family.proto.service.event;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

public class UserInfoEvent extends ErrorEvent {
    private final Common.UserInfo userInfo;

    public UserInfoEvent(Common.UserInfo userInfo) {
        super(-2147352573);
        this.userInfo = userInfo;
    }

	public final Common.UserInfo getUserInfo() {
		return userInfo;
	}

}
