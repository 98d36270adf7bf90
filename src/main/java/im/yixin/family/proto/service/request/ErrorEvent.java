/*
 * An event that may carry a failure, with accessors that read the gRPC status and the server's
 * error headers out of that failure. getStatus maps a missing cause to OK and a cause whose chain
 * holds no gRPC status to UNKNOWN, so it never returns null. getErrorCode and getErrorMessage read
 * the trailers of the first status exception in the cause chain through GrpcErrors.
 */
package im.yixin.family.proto.service.request;

import android.text.TextUtils;

import im.yixin.family.error.ErrorCodes;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.headers.ErrorHeaders;

import io.grpc.Status;

public class ErrorEvent extends YXFEvent {

    private final Throwable cause;

    public ErrorEvent(int eventObj) {
        this(eventObj, null);
    }

    public ErrorEvent(int eventObj, Throwable cause) {
        super(eventObj);
        this.cause = cause;
    }

    public final boolean hasCause() {
        return cause != null;
    }

    public final Status getStatus() {
        Status status;

        if (cause == null) {
            status = Status.OK;
        } else {
            status = GrpcErrors.getStatus(cause);
            if (status == null) {
                status = Status.UNKNOWN;
            }
        }

        return status;
    }

    public final boolean hasStatus(Status status) {
        // Only the status codes are compared; descriptions and causes are ignored.
        return getStatus().getCode() == status.getCode();
    }


    public final Integer getErrorCode() {
        Integer errorCode = null;

        if (cause != null) {
            // The header text becomes an Integer; for example "1001" yields 1001, while "abc"
            // fails to parse, prints its stack trace and leaves the result null.
            String text = ErrorHeaders.getErrorCode(GrpcErrors.getTrailers(cause));
            if (!TextUtils.isEmpty(text)) {
                try {
                    errorCode = Integer.parseInt(text);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }

        return errorCode;
    }

    public final boolean matchesCode(ErrorCodes code) {
        Integer errorCode = getErrorCode();
        // The null check must come first, because comparing with int unboxes errorCode.
        return errorCode != null && errorCode == code.getValue();
    }

    public final String getErrorMessage() {
        return cause != null ? ErrorHeaders.getErrorMessage(GrpcErrors.getTrailers(cause)) : null;
    }

    @Override
    public String toString() {
        return "this is a proto event";
    }

}
