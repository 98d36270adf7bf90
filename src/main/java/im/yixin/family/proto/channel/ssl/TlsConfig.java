/*
 * Supplies the OkHttp connection spec and socket factory that ChannelFactory uses for TLS below
 * API 21. The factory is built from an SSLContext initialised with DelegatingTrustManager. It is
 * wrapped so that every SSLSocket it creates gets enabledProtocols.
 */
package im.yixin.family.proto.channel.ssl;

import com.squareup.okhttp.ConnectionSpec;

import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS配置
 */
public class TlsConfig {

    /**
     * 使用TLS协议配置
     */
    public static ConnectionSpec modernTlsSpec() {
        return ConnectionSpec.MODERN_TLS;
    }

    /**
     * 创建TLS Socket工厂 (用于Android 5.0以下系统)
     */
    public static SSLSocketFactory createTlsSocketFactory() {
        return new DelegatingSslSocketFactory(createSslFactory()) {
            @Override
            protected Socket configureSocket(Socket s) {
                // Sockets that are not SSLSocket instances are returned untouched.
                if (s instanceof SSLSocket) {
                    ((SSLSocket)s).setEnabledProtocols(enabledProtocols);
                }
                return s;
            }
        };
    }

    /**
     * 创建SSL Socket工厂
     */
    private static SSLSocketFactory createSslFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[]{new DelegatingTrustManager()}, null);
            factory = sslContext.getSocketFactory();
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to create SSL socket factory", e);
        }
        return factory;
    }

    /**
     * This replaces the socket's whole enabled-protocol list, so only these two versions are
     * offered.
     */
    private static final String[] enabledProtocols = new String[]{"TLSv1.1", "TLSv1.2"};
}
