package im.yixin.family.proto.channel;

import io.grpc.Metadata;

/**
 * Callbacks run on gRPC call threads and may run for several calls at once.
 */
public interface HeaderListener {
    /**
     * 在发送前修改请求头
     *
     * @param headers 请求头
     */
    void onSendHeaders(Metadata headers);

    /**
     * 在收到服务端请求头后
     *
     * @param headers 请求头
     */
    void onReceiveHeaders(Metadata headers);
}
