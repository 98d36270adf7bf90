/*
 * Appends a fixed fm-product value; repeated calls add duplicate entries.
 */
package im.yixin.family.proto.headers;

import io.grpc.Metadata;

/**
 * 产品号请求头
 */
public class ProductHeader {

    /**
     * 写入产品号
     *
     * @param headers 请求头
     */
    public static void putProduct(Metadata headers) {
        headers.put(HeaderKeys.product, "50");
    }

}
