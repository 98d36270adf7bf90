/*
 * Static helpers that pull gRPC status and trailers out of nested exception causes, plus factories
 * for the errors the request layer raises. Each lookup starts at the given throwable and follows
 * getCause, answering from the first StatusException or StatusRuntimeException it meets. The walk
 * stops when the chain ends or a throwable is its own cause.
 */
package im.yixin.family.proto.service.request;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusException;
import io.grpc.StatusRuntimeException;

import java.io.IOException;

public class GrpcErrors {
    public static Metadata getTrailers(Throwable tr) {
        // Example: an IOException wrapping a StatusRuntimeException yields the inner exception's
        // trailers; null input or a chain with no status exception yields null.
        while (tr != null) {
            if (tr instanceof StatusException) {
                return ((StatusException) tr).getTrailers();
            }
            if (tr instanceof StatusRuntimeException) {
                return ((StatusRuntimeException) tr).getTrailers();
            }

            Throwable cause = tr.getCause();
            // getCause can return the throwable itself, and without this check such a throwable
            // would loop forever.
            if (tr == cause) {
                break;
            }

            tr = cause;
        }

        return null;
    }

    /**
     * Same cause-chain walk as getTrailers, but returns the Status.
     */
    public static Status getStatus(Throwable tr) {
        while (tr != null) {
            if (tr instanceof StatusException) {
                return ((StatusException) tr).getStatus();
            }
            if (tr instanceof StatusRuntimeException) {
                return ((StatusRuntimeException) tr).getStatus();
            }

            Throwable cause = tr.getCause();
            if (tr == cause) {
                break;
            }

            tr = cause;
        }

        return null;
    }

    public static boolean isIoError(Throwable tr) {
        while (tr != null) {
            // Any IOException subclass anywhere in the chain counts, not just the outermost
            // throwable.
            if (tr instanceof IOException) {
                return true;
            }

            Throwable cause = tr.getCause();
            if (tr == cause) {
                break;
            }

            tr = cause;
        }

        return false;
    }

    public static Throwable createError(int error) {
        return new ServiceException(error);
    }

    public static boolean isUnauthenticated(Throwable tr) {
        // False when the chain holds no gRPC status at all.
        return getStatus(tr) != null && getStatus(tr).getCode() == Status.Code.UNAUTHENTICATED;
    }

    public static Throwable unauthenticatedError() {
        // getStatus returns exactly this Status instance, so isUnauthenticated accepts the error.
        return new StatusRuntimeException(Status.UNAUTHENTICATED);
    }
}
