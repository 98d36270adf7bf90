/*
 * SSLSocketFactory that forwards every call to a wrapped factory. The cipher-suite queries pass
 * straight through. Each of the five createSocket overloads passes the socket it gets back through
 * configureSocket before returning it, so a subclass can adjust sockets in one place.
 */
package im.yixin.family.proto.channel.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * 代理Socket工厂
 */
class DelegatingSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public DelegatingSslSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * 配置Socket
     */
    protected Socket configureSocket(Socket s) {
        // The default hook returns the socket unchanged; TlsConfig overrides it to set the enabled
        // protocols.
        return s;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket s. autoClose decides whether closing
        // the returned socket also closes s.
        return configureSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return configureSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

}
