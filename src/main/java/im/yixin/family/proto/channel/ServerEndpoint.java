/*
 * Describes a gRPC server: host, port, a plaintext flag and an optional authority override that
 * ChannelFactory applies when it is non-empty. Three preset TLS endpoints are held in static
 * fields, and select maps the current Environment2 state onto one of them.
 */
package im.yixin.family.proto.channel;

import im.yixin.family.info.Environment2;

public class ServerEndpoint {


    public static ServerEndpoint production = new ServerEndpoint(
            "api.family.example",
            443,
            false
    );

    public static ServerEndpoint productionAlt = new ServerEndpoint(
            "api.family.example",
            8443,
            false
    );

    public static ServerEndpoint test = new ServerEndpoint(
            "test-api.family.example",
            8443,
            false
    );


    private final String host;

    private final int port;

    private final boolean plaintext;

    private final String authority;

    public ServerEndpoint(String host, int port, boolean plaintext) {
        this(host, port, plaintext, null);
    }

    public ServerEndpoint(String host, int port, boolean plaintext, String authority) {
        this.host = host;
        this.port = port;
        this.plaintext = plaintext;
        this.authority = authority;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final boolean isPlaintext() {
        return plaintext;
    }

    public final String getAuthority() {
        return authority;
    }



    /**
     * 根据当前环境选择服务节点
     */
    public static ServerEndpoint select() {
        // The checks run in the order online, pre, test, and the first match wins. When none
        // matches, the production endpoint is returned.
        if (Environment2.isOnlineEnv()) {
            return production;
        }
        if (Environment2.isPreEnv()) {
            return productionAlt;
        }
        if (Environment2.isTestEnv()) {
            return test;
        }
        // 默认返回生产节点
        return production;
    }

}
