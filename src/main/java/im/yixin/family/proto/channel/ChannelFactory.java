/*
 * Builds gRPC channels to a ServerEndpoint and layers client interceptors over them. createChannel
 * picks the transport setup from the endpoint's plaintext flag and the device API level.
 * withLogging and withAuthHeaders each return a new Channel wrapping the one passed in, so they
 * can be chained.
 */
package im.yixin.family.proto.channel;

import android.os.Build;
import android.text.TextUtils;

import im.yixin.family.proto.channel.interceptor.HeaderInterceptor;
import im.yixin.family.proto.channel.interceptor.LoggingInterceptor;
import im.yixin.family.proto.channel.ssl.TlsConfig;

import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.okhttp.OkHttpChannelBuilder;

/**
 * 通道工厂
 */
public class ChannelFactory {

    /**
     * 创建通道
     *
     * @param endpoint 服务节点
     */
    public static Channel createChannel(ServerEndpoint endpoint) {
        ManagedChannel channel;
        // Plaintext endpoints skip TLS. On every branch the authority override is applied only
        // when it is non-empty, so the null authority from the three-argument ServerEndpoint
        // constructor keeps the default host:port authority.
        if (endpoint.isPlaintext()) {
            ManagedChannelBuilder<?> plainBuilder = ManagedChannelBuilder
                    .forAddress(endpoint.getHost(), endpoint.getPort())
                    .usePlaintext();
            if (!TextUtils.isEmpty(endpoint.getAuthority())) {
                plainBuilder.overrideAuthority(endpoint.getAuthority());
            }
            channel = plainBuilder.build();
        } else {
            // API 21 and above use the default transport security of ManagedChannelBuilder. Older
            // devices go through OkHttp with TlsConfig's socket factory, which enables TLSv1.1 and
            // TLSv1.2 on each socket.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 系统支持SSL (Lollipop及以上)
                ManagedChannelBuilder<?> sysBuilder = ManagedChannelBuilder
                        .forAddress(endpoint.getHost(), endpoint.getPort());
                if (!TextUtils.isEmpty(endpoint.getAuthority())) {
                    sysBuilder.overrideAuthority(endpoint.getAuthority());
                }
                channel = sysBuilder.build();
            } else {
                // 自己实现SSL
                OkHttpChannelBuilder builder = OkHttpChannelBuilder
                        .forAddress(endpoint.getHost(), endpoint.getPort())
                        .connectionSpec(TlsConfig.modernTlsSpec())
                        .sslSocketFactory(TlsConfig.createTlsSocketFactory());
                if (!TextUtils.isEmpty(endpoint.getAuthority())) {
                    builder.overrideAuthority(endpoint.getAuthority());
                }
                channel = builder.build();
            }
        }
        return channel;
    }


    /**
     * 包装通道: 日志
     */
    public static Channel withLogging(Channel ch) {
        // The interceptor added last runs first. In withAuthHeaders(withLogging(ch)), for example,
        // headers are filled in before the logging interceptor prints them.
        return ClientInterceptors.intercept(ch, new LoggingInterceptor());
    }


    /**
     * 包装通道: 请求头处理
     */
    public static Channel withAuthHeaders(Channel ch, HeaderListener headerListener) {
        return ClientInterceptors.intercept(ch, new HeaderInterceptor(headerListener));
    }

}
