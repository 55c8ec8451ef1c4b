/*
 * Loads a certificate either from encoded bytes or from the first entry of a PFX (PKCS12) or JKS
 * store whose alias or subject matches. When that entry holds a private key, its key and chain are
 * loaded too. The getters report the loaded certificate, or empty values when none is loaded.
 * getKeyManagers turns the key and chain into key managers for an SSL endpoint. Errors of loading
 * are raised as EngineException codes 270 to 273.
 */
package PridaRix;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * A certificate held by the engines: an X.509 certificate from encoded bytes, or one entry of a
 * PFX (PKCS12) or JKS store, from a file or from bytes, chosen by subject ("*" or "" takes the
 * first entry). An entry of a store also carries its private key.
 */
public class CertificateImpl implements Cloneable, java.io.Serializable {

  /**
   * Selects what load reads: odd types read storeBytes and even types read the store file. Types 2
   * to 5 are key stores, and every other type is one encoded certificate.
   */
  private int storeType = 0;
  private String store = "";
  private byte[] storeBytes = null;
  private String storePassword = "";
  private String subject = "";
  private X509Certificate cert = null;
  private PrivateKey key = null;
  private X509Certificate[] chain = null;

  public CertificateImpl() {
  }

  public CertificateImpl(X509Certificate cert) {
    this.cert = cert;
    this.subject = cert.getSubjectX500Principal().getName();
  }

  public CertificateImpl(byte[] encoded) throws EngineException {
    setEncoded(encoded);
  }

  public CertificateImpl(int storeType, String store, String storePassword, String subject)
      throws EngineException {
    this.storeType = storeType;
    this.store = store;
    this.storePassword = storePassword;
    this.subject = subject;
    load();
  }

  public CertificateImpl(int storeType, byte[] storeBytes, String storePassword, String subject)
      throws EngineException {
    this.storeType = storeType;
    this.storeBytes = storeBytes;
    this.storePassword = storePassword;
    this.subject = subject;
    load();
  }

  /**
   * Store types 2/3 are PFX file/blob, 4/5 JKS file/blob; the other types hold one encoded
   * certificate (DER or PEM).
   */
  private void load() throws EngineException {
    // Oddness picks the source: type 3 reads the bytes and type 2 the file. A negative odd type
    // gives a remainder of -1, so it reads the file.
    boolean blob = (storeType % 2) == 1;
    try (InputStream in = blob ? new ByteArrayInputStream(storeBytes) : new FileInputStream(store)) {
      // Types 0 and 1, and any type outside 2 to 5, hold a single certificate; it is read without
      // a key and the subject is not checked.
      if (storeType < 2 || storeType > 5) {
        cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        return;
      }
      KeyStore ks = KeyStore.getInstance(storeType <= 3 ? "PKCS12" : "JKS");
      // A null password becomes an empty one, and the same characters unlock the entry's key.
      char[] pw = storePassword == null ? new char[0] : storePassword.toCharArray();
      ks.load(in, pw);
      // The first alias that matches wins, in the order the key store enumerates them; entries
      // without a certificate are skipped.
      for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
        String alias = (String) e.nextElement();
        X509Certificate c = (X509Certificate) ks.getCertificate(alias);
        if (c == null || !matches(alias, c))
          continue;
        cert = c;
        Key k = ks.isKeyEntry(alias) ? ks.getKey(alias, pw) : null;
        // Key and chain are taken only for a private-key entry; a matching certificate-only entry
        // still ends the search, with no key.
        if (k instanceof PrivateKey) {
          key = (PrivateKey) k;
          java.security.cert.Certificate[] cc = ks.getCertificateChain(alias);
          chain = new X509Certificate[cc.length];
          for (int i = 0; i < cc.length; i++)
            chain[i] = (X509Certificate) cc[i];
        }
        return;
      }
    }
    catch (Exception ex) {
      // Any failure, including a wrong password, a missing file or a bad certificate, becomes
      // error 270.
      throw new EngineException(ex, 270, "Cannot load certificate store: " + ex.getMessage());
    }
    // Reached only when the store loaded but no entry matched.
    throw new EngineException(271, "No certificate matches the subject: " + subject);
  }

  private boolean matches(String alias, X509Certificate c) {
    // An empty, null or "*" subject matches every entry, and a subject equal to the alias matches
    // it.
    if (subject == null || subject.length() == 0 || subject.equals("*") || subject.equals(alias))
      return true;
    String dn = c.getSubjectX500Principal().getName();
    // Otherwise the subject DN must equal the subject or contain it, ignoring case: "cn=test"
    // matches "CN=Test,O=Example".
    return dn.equalsIgnoreCase(subject) || dn.toUpperCase().contains(subject.toUpperCase());
  }

  public int getStoreType() { return storeType; }
  public String getStore() { return store; }
  public byte[] getStoreBytes() { return storeBytes; }
  public String getStorePassword() { return storePassword; }

  public String getSubject() {
    // The loaded certificate's DN, or, while none is loaded, the subject that was asked for.
    return cert == null ? subject : cert.getSubjectX500Principal().getName();
  }

  public String getIssuer() {
    return cert == null ? "" : cert.getIssuerX500Principal().getName();
  }

  public String getSerialNumber() {
    // Hex without leading zeros: serial 255 gives "ff".
    return cert == null ? "" : cert.getSerialNumber().toString(16);
  }

  public String getEffectiveDate() {
    // Formatted in the default locale and time zone.
    return cert == null ? "" : new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(cert.getNotBefore());
  }

  public String getExpirationDate() {
    return cert == null ? "" : new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(cert.getNotAfter());
  }

  public boolean getPrivateKeyAvailable() {
    return key != null;
  }

  public String getThumbprintSHA1() {
    if (cert == null)
      return "";
    try {
      // Forty lowercase hex digits, two per digest byte; any failure gives "".
      byte[] d = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
      StringBuilder sb = new StringBuilder();
      for (byte b : d)
        sb.append(String.format("%02x", b & 0xff));
      return sb.toString();
    }
    catch (Exception ex) {
      return "";
    }
  }

  public byte[] getEncoded() {
    try {
      return cert == null ? null : cert.getEncoded();
    }
    catch (Exception ex) {
      return null;
    }
  }

  public void setEncoded(byte[] encoded) throws EngineException {
    try {
      cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(encoded));
      // Key and chain are dropped so that a new certificate is never paired with an earlier
      // entry's key.
      key = null;
      chain = null;
    }
    catch (Exception ex) {
      throw new EngineException(ex, 272, "Invalid certificate: " + ex.getMessage());
    }
  }

  public X509Certificate getX509Certificate() {
    return cert;
  }

  /**
   * Key managers for an SSL endpoint that presents this certificate and its private key.
   */
  public KeyManager[] getKeyManagers() throws EngineException {
    // Error 273 whether there is no key or the key store cannot be built.
    if (key == null)
      throw new EngineException(273, "The certificate has no private key.");
    try {
      // An in-memory PKCS12 store holds the key and chain under the alias "cert", with an empty
      // password that init then uses to unlock the key.
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      ks.setKeyEntry("cert", key, new char[0], chain);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, new char[0]);
      return kmf.getKeyManagers();
    }
    catch (Exception ex) {
      throw new EngineException(ex, 273, "Cannot use the certificate's key: " + ex.getMessage());
    }
  }

  /**
   * A shallow copy: the clone shares the certificate, key and chain objects.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
