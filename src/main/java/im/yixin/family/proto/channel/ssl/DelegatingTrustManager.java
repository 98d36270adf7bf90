/*
 * X509TrustManager whose server check defers to whatever trust manager TrustManagerProvider.get
 * returns at the moment of each check. TlsConfig installs it in the SSLContext it builds.
 */
package im.yixin.family.proto.channel.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 代理信任管理器
 */
public class DelegatingTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // A null or empty chain throws IllegalArgumentException, and a null result from the
        // provider throws CertificateException. Either way the check does not return normally.
        if (x509Certificates == null || x509Certificates.length == 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificates: empty");
        }
        X509TrustManager trustManager = TrustManagerProvider.get();
        if (trustManager == null) {
            throw new CertificateException("checkServerTrusted: no trust manager");
        }
        // 验证证书是否可信
        trustManager.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
