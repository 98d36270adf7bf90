/*
 * Result event for a user address list, exposed as a public field rather than through a getter.
 */
package im.yixin.family.proto.service.useraddress;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

import java.util.List;

public class UserAddressListResult extends ErrorEvent {
    public List<Common.UserAddress> addresses;

    public UserAddressListResult(List<Common.UserAddress> addresses) {
        super(-2147352571);
        this.addresses = addresses;
    }

    /**
     * addresses stays null when built from a cause.
     */
    public UserAddressListResult(Throwable cause) {
        super(-2147352571, cause);
    }
}
