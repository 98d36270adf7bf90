/*
 * Predicates that classify an ErrorEvent: one checks for the gRPC UNAVAILABLE status, and the rest
 * compare the event's error code against specific ErrorCodes constants for authentication and
 * user-account failures. Each one dereferences the event directly, so it must not be null.
 */
package im.yixin.family.event;

import im.yixin.family.error.ErrorCodes;
import im.yixin.family.proto.service.request.ErrorEvent;

import io.grpc.Status;

/**
 * 可用于分析响应等对象
 */

public class EventHelper {

    public static boolean isUnavailable(ErrorEvent event) {
        return event.hasStatus(Status.UNAVAILABLE);
    }

    public static boolean isUauthenticated(ErrorEvent event) {
        return event.matchesCode(ErrorCodes.USER_UNAUTHENTICATED);
    }

    public static boolean isUserNotFount(ErrorEvent event) {
        return event.matchesCode(ErrorCodes.USER_NOT_FOUND);
    }

    public static boolean isUserExist(ErrorEvent event) {
        return event.matchesCode(ErrorCodes.AUTH_USER_EXISTS);
    }

    public static boolean isTooFrequency(ErrorEvent event) {
        return event.matchesCode(ErrorCodes.AUTH_TOO_FREQUENCY);
    }

    public static boolean isAuthLimit(ErrorEvent event) {
        return event.matchesCode(ErrorCodes.AUTH_LIMITED);
    }
}
