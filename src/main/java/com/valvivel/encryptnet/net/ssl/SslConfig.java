/*
 * Builds a TLS socket factory and trust manager from material held in the native Abcode class.
 * createSslConfig hex-decodes a CA certificate and a PKCS#12 client bundle. It gets their password
 * by decrypting an Abcode value with a key that also comes from Abcode, then re-packs the first
 * PKCS#12 entry into a BKS store. createSslContext turns the CA into a fallback behind the system
 * trust store using FallbackTrustManager, and turns the BKS store into the client key managers.
 * The password is kept in a static field after the first successful decryption.
 */
package com.valvivel.encryptnet.net.ssl;

import android.text.TextUtils;

import logging.core.Logger;

import com.valvivel.yong.security.Abcode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslConfig {


  /**
   * getPassword must run before the conversion, because the same password opens the PKCS#12 data
   * and protects the BKS store. Both streams are closed further down the chain: the PKCS#12 stream
   * in convertPkcs12ToBks and the certificate stream in createTrustManagers.
   */
  public static SslContextHolder createSslConfig() {
    InputStream certStream = loadCertStream();
    InputStream pkcs12Stream = loadP12Stream();
    InputStream bksStream;
    String password = getPassword();
    bksStream = convertPkcs12ToBks(pkcs12Stream, password);
    return createSslContext(new InputStream[] { certStream }, bksStream, password);
  }

  /**
   * Null or empty means the password has not been fetched yet; setting it back to either forces
   * the next getPassword call to decrypt again.
   */
  public static String cachedPassword = null;

  /**
   * The decryption key is the UTF-8 text of the hex-decoded getC value, and getD is base64
   * ciphertext in the CodesUtils.decrypt layout. A failed decryption raises RuntimeException, but
   * the generic catch below absorbs it, so callers receive null rather than an exception.
   */
  public static String getPassword() {
    if (!TextUtils.isEmpty(cachedPassword)) return cachedPassword;
    String hexKey = Abcode.getC();
    try {
      String key = new String(CodesUtils.fromHex(hexKey), "UTF-8");
      cachedPassword = CodesUtils.decrypt(Abcode.getD(), key, CodesUtils.EncodeType.BASE_64);
      if (cachedPassword == null) {
        throw new RuntimeException("get key fail");
      }
      return cachedPassword;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the hex-decoded PKCS#12 bundle from Abcode.getP12 as an in-memory stream.
   */
  private static InputStream loadP12Stream() {
    String p12 = Abcode.getP12();
    byte[] decode = CodesUtils.fromHex(p12);
    return new ByteArrayInputStream(decode);
  }

  /**
   * Returns the hex-decoded certificate from Abcode.getT as an in-memory stream;
   * createTrustManagers parses it as X.509.
   */
  private static InputStream loadCertStream() {
    String cert = Abcode.getT();
    byte[] decode = CodesUtils.fromHex(cert);
    return new ByteArrayInputStream(decode);
  }

  /**
   * Only the first alias is copied. One password protects the PKCS#12 store, its key, the new BKS
   * store and the BKS key entry, and createKeyManagers relies on this when it reopens the result.
   * Any failure returns null, and the input stream is closed in every case.
   */
  public static InputStream convertPkcs12ToBks(InputStream pkcs12Stream, String password) {
    char[] pass = password.toCharArray();
    try {
      // 加载 PKCS12 文件
      KeyStore pkcs12KeyStore = KeyStore.getInstance("PKCS12");
      pkcs12KeyStore.load(pkcs12Stream, pass);

      // 获取证书和密钥
      Enumeration<String> aliases = pkcs12KeyStore.aliases();
      // A store with no entries throws here; the catch below turns this into a null return.
      if (!aliases.hasMoreElements()) {
        throw new Exception("pkcs12 file not contain a alias");
      } else {
        String alias = aliases.nextElement();
        Certificate certificate = pkcs12KeyStore.getCertificate(alias);
        Key privateKey = pkcs12KeyStore.getKey(alias, pass);

        // 创建 BKS 证书库
        KeyStore bksKeyStore = KeyStore.getInstance("BKS");
        // Loading from null creates an empty store, which must happen before setKeyEntry can be
        // used.
        bksKeyStore.load(null, pass);

        // 存储证书和密钥到 BKS 证书库
        bksKeyStore.setKeyEntry(alias, privateKey, pass, new Certificate[] { certificate });

        // 将 BKS 证书库写入 InputStream
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bksKeyStore.store(byteArrayOutputStream, pass);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return new ByteArrayInputStream(bytes);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        pkcs12Stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * If no custom trust managers can be built, only the system trust store is used. Null key
   * managers make SSLContext.init fall back to its defaults, so the BKS client key is not offered.
   * Checked setup exceptions become AssertionError instead of being returned.
   */
  public static SslContextHolder createSslContext(InputStream[] multipleRootCas, InputStream bks, String password) {
        SslContextHolder sslContextHolder = new SslContextHolder();

        try {
            TrustManager[] trustManagers = createTrustManagers(multipleRootCas);
            KeyManager[] keyManagers = createKeyManagers(bks, password);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager = null;
            if (trustManagers != null) {
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // 自定义证书加载失败时使用系统默认的证书校验
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            }
            // A null SecureRandom lets the context use its default source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslContextHolder.socketFactory = sslContext.getSocketFactory();
            sslContextHolder.trustManager = trustManager;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
        return sslContextHolder;
    }

    /**
     * Carries the socket factory together with the exact trust manager that initialised it; both
     * fields are assigned just before createSslContext returns.
     */
    public static class SslContextHolder {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Each stream is parsed as one X.509 certificate and stored under the alias "0", "1" and so
     * on, in an empty keystore of the default type. Any exception returns null, which
     * createSslContext treats as "use system trust only".
     */
    private static TrustManager[] createTrustManagers(InputStream... multipleRootCas) {
        if (multipleRootCas != null && multipleRootCas.length > 0) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                int index = 0;
                for (InputStream ca : multipleRootCas) {
                    String certificateAlias = Integer.toString(index++);

                    Logger.tag("HttpsUtils").debug("prepareTrustManager() called with: certificates = [" + certificateAlias + "]");

                    keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(ca));
                    // Each stream is closed once its certificate has been read; close errors are
                    // ignored.
                    if (ca != null) {
                        try {
                            ca.close();
                        } catch (IOException e) {
                        }
                    }
                }

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                return trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Reopens the BKS bytes from convertPkcs12ToBks using the same password, which must unlock
     * both the store and its key entry. A null input or any failure returns null.
     */
    private static KeyManager[] createKeyManagers(InputStream bks, String password) {
        if (bks != null && password != null) {

            try {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bks, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                return keyManagerFactory.getKeyManagers();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null if there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Accepts a server chain if the platform trust store accepts it. Otherwise the manager built
     * from the embedded CA makes the final decision, and its exception reaches the handshake.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager customTrustManager;

        /**
         * Initialising the factory with a null KeyStore loads the platform default CA store.
         */
        public FallbackTrustManager(X509TrustManager customTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            systemTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Cert, String s) throws CertificateException {
            // nop
        }

        @Override
        public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
            // A chain issued by a public CA returns at the first check, while one issued by the
            // embedded CA fails it and is then accepted by the custom manager.
            try {
                systemTrustManager.checkServerTrusted(cert, s);
            } catch (CertificateException e) {
                customTrustManager.checkServerTrusted(cert, s);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
