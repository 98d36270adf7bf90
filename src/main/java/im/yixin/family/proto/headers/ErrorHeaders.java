/*
 * Reads the server's error code and error message from response metadata.
 */
package im.yixin.family.proto.headers;

import io.grpc.Metadata;

/**
 * 错误信息请求头
 */
public class ErrorHeaders {

    /**
     * 获取错误码
     *
     * @param headers 请求头
     */
    public static String getErrorCode(Metadata headers) {
        // Returns null when headers is null or the key is absent. When the key has several values,
        // Metadata.get returns the last one.
        return headers != null ? headers.get(HeaderKeys.errcode) : null;
    }

    /**
     * 获取错误信息
     *
     * @param headers 请求头
     */
    public static String getErrorMessage(Metadata headers) {
        return headers != null ? headers.get(HeaderKeys.message) : null;
    }

}
