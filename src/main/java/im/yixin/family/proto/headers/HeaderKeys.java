package im.yixin.family.proto.headers;

import io.grpc.Metadata;

/**
 * 请求头Key定义
 */
public class HeaderKeys {

    /**
     * 产品号 Key
     */
    public static Metadata.Key<String> product = Metadata.Key.of("fm-product", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * 用户号 Key
     */
    public static Metadata.Key<String> uid = Metadata.Key.of("fm-uid", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * 用户Session Key
     */
    public static Metadata.Key<String> session = Metadata.Key.of("fm-session", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * 异常错误码 Key
     */
    public static Metadata.Key<String> errcode = Metadata.Key.of("fm-errcode", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * 异常消息 Key
     */
    public static Metadata.Key<String> message = Metadata.Key.of("fm-message", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * 请求ID Key
     */
    public static Metadata.Key<String> rid = Metadata.Key.of("fm-rid", Metadata.ASCII_STRING_MARSHALLER);

    /**
     * 客户端版本号 Key
     */
    public static Metadata.Key<String> version = Metadata.Key.of("fm-version", Metadata.ASCII_STRING_MARSHALLER);

}
