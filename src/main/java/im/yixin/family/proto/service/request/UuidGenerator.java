/*
 * Returns a new random UUID string on each call; ChannelManager uses it as the request id header.
 */
package im.yixin.family.proto.service.request;

import java.util.UUID;

public class UuidGenerator {

    public static String newUuid() {
        // use UUID.randomUUID
        return UUID.randomUUID().toString();
    }

}
