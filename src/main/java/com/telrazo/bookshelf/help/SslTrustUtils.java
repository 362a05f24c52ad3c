/*
 * Builds TLS helpers from the platform defaults: an SSL socket factory, the default X509 trust
 * manager, and the default hostname verifier of HttpsURLConnection. createSslSocketFactory calls
 * createTrustAllManager and puts its result into the context as the only trust manager.
 */
package com.telrazo.bookshelf.help;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslTrustUtils {

    /**
     * 创建SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext context = SSLContext.getInstance("SSL");
            // A null key-manager array means no client certificate is offered. The trust array
            // holds whatever createTrustAllManager returned, including null.
            context.init(null, new TrustManager[]{createTrustAllManager()}, new SecureRandom());
            sSLSocketFactory = context.getSocketFactory();
        } catch (Exception e) {
            // Checked setup failures are rethrown unchecked, so this method never hands back a
            // null factory.
            throw new RuntimeException(e);
        }

        return sSLSocketFactory;
    }

    /**
     * 创建信任管理器。
     */
    public static X509TrustManager createTrustAllManager() {
        X509TrustManager mTrustAllManager = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            // Only the first X509TrustManager is kept. If there is none, or initialisation throws
            // and the exception is swallowed, null is returned.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    mTrustAllManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return mTrustAllManager;
    }

    /**
     * 创建主机校验器
     */
    public static HostnameVerifier createTrustAllHostnameVerifier() {
        // Returns the process-wide default, so a later setDefaultHostnameVerifier call changes
        // what callers get.
        HostnameVerifier mTrustAllHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return mTrustAllHostnameVerifier;
    }
}
