/*
 * Client interceptor that passes each call's outgoing headers and the server's response headers to
 * a HeaderListener, then forwards the call unchanged. A null listener makes it a plain
 * pass-through.
 */
package im.yixin.family.proto.channel.interceptor;

import im.yixin.family.proto.channel.HeaderListener;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

public class HeaderInterceptor implements ClientInterceptor {

    private final HeaderListener listener;

    public HeaderInterceptor(HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                // onSendHeaders runs before super.start, so any keys it adds or removes are part
                // of the headers actually sent.
                if (listener != null) {
                    listener.onSendHeaders(headers);
                }
                super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                    @Override
                    public void onHeaders(Metadata headers) {
                        // Only response headers reach the listener. Trailers delivered in onClose
                        // are passed on without the listener seeing them.
                        if (listener != null) {
                            listener.onReceiveHeaders(headers);
                        }
                        super.onHeaders(headers);
                    }
                }, headers);
            }
        };
    }

}
