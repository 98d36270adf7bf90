/*
 * Holds the answer to a verify-code request: the ask response code and an image as a ByteString,
 * or a Throwable with both left null.
 */
package im.yixin.family.proto.service.event;

import com.google.protobuf.ByteString;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.User;

public class VerifyCodeEvent extends ErrorEvent {
    private final User.UserAskForVerifyResponse.AskResponseCode responseCode;
    private final ByteString image;

    public VerifyCodeEvent(User.UserAskForVerifyResponse.AskResponseCode responseCode, ByteString image) {
        super(-2147483644);
        this.responseCode = responseCode;
        this.image = image;
    }

    public VerifyCodeEvent(Throwable cause) {
        super(-2147483644, cause);
        this.responseCode = null;
        this.image = null;
    }

    @Override
    public String toString() {
        // Prints both fields and then ErrorEvent's own toString; after the Throwable constructor
        // it shows "responseCode=null, image=null".
        return "RequestVerifyCodeEvent{" +
                "responseCode=" + responseCode +
                ", image=" + image +
                "} " + super.toString();
    }
}
