package PridaRix;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The server-certificate check of the Ftp and Http engines: the JVM's trust store gives a status,
 * and the component's SSLServerAuthentication event (ask) may accept a certificate that failed.
 */
abstract class ServerTrust implements X509TrustManager {

  /**
   * Fires the event; accept[0] comes in as the check's outcome and holds the decision.
   */
  abstract void ask(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    throw new CertificateException("Client certificates are not checked here.");
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    String status = "OK";
    try {
      checkDefault(chain, authType);
    }
    catch (GeneralSecurityException e) {
      status = String.valueOf(e.getMessage());
    }
    boolean[] accept = { "OK".equals(status) };
    ask(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(), chain[0].getIssuerX500Principal().getName(), status, accept);
    if (!accept[0])
      throw new CertificateException("Server certificate not accepted: " + status);
  }

  /**
   * Checks a server's chain against the JVM's trust store.
   */
  static void checkDefault(X509Certificate[] chain, String authType) throws GeneralSecurityException {
    TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    f.init((KeyStore) null);
    ((X509TrustManager) f.getTrustManagers()[0]).checkServerTrusted(chain, authType);
  }

  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }

}
