/*
 * Client interceptor that writes one log line tagged "GRPC" for each call event: start, each sent
 * message, half-close, response headers, each received message and close. LogSettings.isVerbose
 * decides whether request headers and message bodies are printed, while response headers, status
 * and trailers are always printed. Every line goes through logCall, which shortens the method name
 * and marks the direction.
 */
package im.yixin.family.proto.channel.interceptor;

import im.yixin.util.log.Logger;
import im.yixin.family.info.LogSettings;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

public class LoggingInterceptor implements ClientInterceptor {

    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(final MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<RespT> responseListener, Metadata headers) {
                if(LogSettings.isVerbose()) {
                    logCall(method, true, "start: headers " + headers);
                } else {
                    logCall(method, true, "start:");
                }
                // Wrapping responseListener lets inbound events be logged here while each one is
                // still delivered to the caller's listener.
                super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                    @Override
                    public void onHeaders(Metadata headers) {
                        logCall(method, false, "onHeaders: headers " + headers);
                        super.onHeaders(headers);
                    }

                    @Override
                    public void onMessage(RespT message) {
                        // The inbound message is logged only after the caller's listener returns,
                        // so an exception thrown from that listener skips the log line; onClose
                        // works the same way.
                        super.onMessage(message);
                        if(LogSettings.isVerbose()) {
                            logCall(method, false, "onMessage: message " + message);
                        } else {
                            logCall(method, false, "onMessage:");
                        }
                    }

                    @Override
                    public void onClose(Status status, Metadata trailers) {
                        super.onClose(status, trailers);
                        logCall(method, false, "onClose: status " + status + " trailers " + trailers);
                    }
                }, headers);
            }

            @Override
            public void sendMessage(ReqT message) {
                // Outbound events are likewise logged only after they have been forwarded down the
                // call.
                super.sendMessage(message);
                if(LogSettings.isVerbose()) {
                    logCall(method, true, "sendMessage: message " + message);
                } else {
                    logCall(method, true, "sendMessage:");
                }
            }

            @Override
            public void halfClose() {
                super.halfClose();
                logCall(method, true, "halfClose");
            }
        };
    }



    /**
     * 日志打印
     *
     * @param method   方法描述
     * @param outbound true: 输出, false: 输入
     * @param message  日志消息
     */
    private static void logCall(MethodDescriptor method, boolean outbound, String message) {
        String fullMethodName = method.getFullMethodName();
        // Keeps only the part after the last '/'. For example, "pkg.Service/GetUser" becomes
        // "GetUser" and a line reads "<GetUser/O> start:". A name without '/' is used whole.
        int index = fullMethodName.lastIndexOf('/');
        if (index != -1) {
            fullMethodName = fullMethodName.substring(index + 1, fullMethodName.length());
        }
        Logger.log("GRPC", "<" + fullMethodName + "/" + (outbound ? "O" : "I") + "> " + message);
    }

}
