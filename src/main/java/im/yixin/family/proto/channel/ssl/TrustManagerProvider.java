/*
 * Asks the platform's default TrustManagerFactory, set up with no key store of its own, for its
 * trust managers and returns the first X509 one, or null if none is offered or the lookup throws.
 */
package im.yixin.family.proto.channel.ssl;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's default trust manager.
 */
public class TrustManagerProvider {

    /**
     * Returns null when the platform has no X509 trust manager.
     */
    public static X509TrustManager get() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory fall back to the platform's default trusted
            // certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
