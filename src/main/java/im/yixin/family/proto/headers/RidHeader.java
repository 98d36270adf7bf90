package im.yixin.family.proto.headers;

import io.grpc.Metadata;

/**
 * 请求ID请求头
 */
public class RidHeader {

    /**
     * 写入请求ID
     *
     * @param headers 请求头
     * @param rid     请求ID
     */
    public static void putRid(Metadata headers, String rid) {
        // rid must not be null, because Metadata rejects null values.
        headers.put(HeaderKeys.rid, rid);
    }

}
