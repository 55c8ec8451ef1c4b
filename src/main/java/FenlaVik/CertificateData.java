/*
 * Turns a certificate store, given as a file path or as in-memory bytes and chosen by a numeric
 * store type, into an X.509 certificate, a public key and, where the store holds one, a private
 * key, then derives the descriptive strings from them. The store constructors and setSubject go
 * through load, which picks a parser by store type and selects an entry by subject text or by
 * exact certificate encoding; setEncoded instead takes a lone certificate. Loading reads the
 * current store type, store, store password and key password, so those must be set before
 * setSubject triggers a reload. The getters read the loaded certificate and keys; the setters of
 * descriptive fields only overwrite cached strings until the next load.
 */
package FenlaVik;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.putty.PuttyKeyUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.w3c.dom.Document;

/**
 * A certificate and its key as the SSH engines hold them, loaded from one of the store types that
 * melbevan.Certificate names (the cst* codes): PFX/PKCS#12, JKS, PEM key, public key, SSH public
 * key, P7B, PuTTY PPK and XML key, each from a file (the store is its path) or a blob. The Windows
 * user and machine stores do not exist here and are refused.
 */
public class CertificateData implements Cloneable {

  /** Error codes thrown while loading. */
  public static final int ERR_STORE_UNAVAILABLE = 301;
  public static final int ERR_STORE_LOAD = 302;
  public static final int ERR_NOT_FOUND = 303;
  public static final int ERR_BAD_STORE_TYPE = 304;

  /**
   * Indexed by bit position in the X.509 KeyUsage bit string as getKeyUsage reports it; fillFields
   * turns each set bit into the name at that index.
   */
  private static final String[] USAGE_NAMES = {"digitalSignature", "nonRepudiation",
      "keyEncipherment", "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign",
      "encipherOnly", "decipherOnly"};

  /**
   * Selects the parser in load: 0 and 1 are refused, 2–3 PKCS#12, 4–5 JKS, 6–9 OpenSSH/DER/PEM, 10
   * and 13 SSH public keys, 11–12 certificate collections, 14–15 PuTTY and 16–17 the XML RSA form.
   */
  private int storeType = 0;
  /**
   * Either the UTF-8 bytes of a file path or the store content itself, depending on storeType; the
   * array is kept as given, not copied.
   */
  private byte[] store = null;
  private String storePassword = "";
  /**
   * While empty, load uses storePassword to decrypt private keys as well.
   */
  private String keyPassword = "";
  private String subject = "";
  private String extendedKeyUsage = "";
  private String publicKeyAlgorithm = "";
  private String usage = "";
  private int usageFlags = 0;
  /**
   * Alias of the selected keystore entry; empty for every other store type.
   */
  private String container = "";

  /**
   * The loaded material; clear resets all three, and whenever a certificate is loaded publicKey is
   * taken from it.
   */
  private X509Certificate cert = null;
  private PublicKey publicKey = null;
  private PrivateKey privateKey = null;

  public CertificateData() {
  }

  /** Loads the PEM or DER encoded certificate in the given file. */
  public CertificateData(String certificateFile) throws CoreException {
    // The file's bytes go through setEncoded's detection, so PEM, raw DER and bare base64 all
    // load.
    setEncoded(readFile(certificateFile));
  }

  /** Loads a PEM or DER encoded certificate. */
  public CertificateData(byte[] encoded) throws CoreException {
    setEncoded(encoded);
  }

  public CertificateData(int storeType, String store, String storePassword, String subject)
      throws CoreException {
    // The text becomes UTF-8 bytes, which load treats as a path for file types and as content for
    // the others; a null store stays null and load then fails with ERR_STORE_LOAD.
    this(storeType, store == null ? null : store.getBytes(StandardCharsets.UTF_8), storePassword,
        subject);
  }

  public CertificateData(int storeType, String store, String storePassword, byte[] encoded)
      throws CoreException {
    this(storeType, store == null ? null : store.getBytes(StandardCharsets.UTF_8), storePassword,
        encoded);
  }

  public CertificateData(int storeType, byte[] store, String storePassword, String subject)
      throws CoreException {
    this.storeType = storeType;
    this.store = store;
    // A null password becomes empty so load never calls toCharArray on null.
    this.storePassword = storePassword == null ? "" : storePassword;
    // No encoding filter: only the subject text selects the entry.
    load(subject, null);
  }

  public CertificateData(int storeType, byte[] store, String storePassword, byte[] encoded)
      throws CoreException {
    this.storeType = storeType;
    this.store = store;
    this.storePassword = storePassword == null ? "" : storePassword;
    // No subject filter: only an entry whose DER equals encoded is taken.
    load(null, encoded);
  }

  /* loading */

  private static boolean isFileType(int t) {
    // Store types whose store holds a file path; each has a blob twin with the same parser, e.g. 2
    // (PKCS#12 file) beside 3.
    return t == 2 || t == 4 || t == 6 || t == 8 || t == 11 || t == 13 || t == 14 || t == 16;
  }

  private static byte[] readFile(String path) throws CoreException {
    try {
      return Files.readAllBytes(Paths.get(path));
    } catch (IOException | RuntimeException e) {
      // Unreadable files and malformed paths (Paths.get throws a runtime exception) both become
      // ERR_STORE_LOAD with the path in the message.
      throw new CoreException(e, ERR_STORE_LOAD, "Cannot read the file " + path + ": " + e.getMessage());
    }
  }

  /**
   * Null, empty or "*" accepts anything; otherwise an alias equal ignoring case, or a subject DN
   * that equals or contains the text ignoring case, e.g. "cn=server" matches the DN
   * "CN=server,O=Test" by containment.
   */
  private static boolean matches(String wanted, String alias, X509Certificate c) {
    if (wanted == null || wanted.length() == 0 || "*".equals(wanted)) return true;
    if (alias != null && alias.equalsIgnoreCase(wanted)) return true;
    if (c == null) return false;
    String dn = c.getSubjectX500Principal().getName();
    return dn.equalsIgnoreCase(wanted) || dn.toLowerCase().contains(wanted.toLowerCase());
  }

  /**
   * A null filter accepts every entry, including one without a certificate; otherwise the DER
   * bytes must be identical.
   */
  private static boolean matches(byte[] encoded, X509Certificate c) throws Exception {
    return encoded == null || (c != null && Arrays.equals(encoded, c.getEncoded()));
  }

  /**
   * Drops what the last load found; the descriptive strings stay until fillFields runs again.
   */
  private void clear() {
    cert = null;
    publicKey = null;
    privateKey = null;
    container = "";
  }

  /** Loads the entry chosen by subject (or by its encoded certificate) from the store. */
  private void load(String wanted, byte[] encoded) throws CoreException {
    if (storeType == 0 || storeType == 1)
      throw new CoreException(ERR_STORE_UNAVAILABLE,
          "The system certificate stores are not available on this platform.");
    // Anything outside 0–17 is no known store type.
    if (storeType < 0 || storeType > 17)
      throw new CoreException(ERR_BAD_STORE_TYPE, "Invalid store type: " + storeType);
    if (store == null || store.length == 0)
      throw new CoreException(ERR_STORE_LOAD, "No certificate store given.");
    // File types read the file here, before clear, so a missing file throws ERR_STORE_LOAD and
    // leaves the previously loaded entry in place.
    byte[] data = isFileType(storeType) ? readFile(new String(store, StandardCharsets.UTF_8)) : store;
    String keyPass = keyPassword.length() > 0 ? keyPassword : storePassword;
    clear();
    boolean found = false;
    try {
      switch (storeType) {
        case 2: case 3: case 4: case 5: {
          KeyStore ks = KeyStore.getInstance(storeType < 4 ? "PKCS12" : "JKS");
          ks.load(new ByteArrayInputStream(data), storePassword.toCharArray());
          // Entries with a private key come first.
          for (int pass = 0; pass < 2 && !found; pass++) {
            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements() && !found; ) {
              String alias = e.nextElement();
              if (ks.isKeyEntry(alias) != (pass == 0)) continue;
              X509Certificate c = (X509Certificate) ks.getCertificate(alias);
              if (!matches(wanted, alias, c) || !matches(encoded, c)) continue;
              found = true;
              cert = c;
              container = alias;
              if (ks.isKeyEntry(alias)) {
                // Read with keyPass; a key entry that holds a secret key leaves privateKey null.
                Key k = ks.getKey(alias, keyPass.toCharArray());
                if (k instanceof PrivateKey) privateKey = (PrivateKey) k;
              }
            }
          }
          break;
        }
        case 6: case 7: case 8: case 9:
          // ISO-8859-1 maps every byte to a char, so binary DER can be searched for the armor text
          // without decoding errors; only the first key pair is used, and an empty result throws
          // NoSuchElementException, reported as ERR_STORE_LOAD.
          if (new String(data, StandardCharsets.ISO_8859_1).contains("OPENSSH PRIVATE KEY")) {
            Iterator<KeyPair> it = SecurityUtils.loadKeyPairIdentities(null, NamedResource.ofName("key"),
                new ByteArrayInputStream(data), FilePasswordProvider.of(keyPass)).iterator();
            setKeyPair(it.next());
            found = true;
            break;
          }
          // 0x30 is the DER SEQUENCE tag that starts a certificate, while PEM text starts with
          // '-'; the subject text is not checked on this path, so without an encoding filter the
          // certificate is always accepted.
          if (data.length > 0 && data[0] == 0x30) {
            // DER: a certificate.
            cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(data));
            found = matches(encoded, cert);
            break;
          }
          found = loadPem(data, keyPass, wanted, encoded);
          break;
        case 10: case 13:
          // The SSH wire-format blob begins with the length of its key type; a text form with a letter.
          publicKey = data[0] == 0 ? new ByteArrayBuffer(data).getRawPublicKey()
              : parseSshPublicKey(new String(data, StandardCharsets.UTF_8));
          found = true;
          break;
        case 11: case 12:
          // The whole collection is parsed; the first certificate passing both filters is kept and
          // the others are only iterated past.
          for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509")
              .generateCertificates(new ByteArrayInputStream(data))) {
            X509Certificate x = (X509Certificate) c;
            if (!found && matches(wanted, null, x) && matches(encoded, x)) {
              cert = x;
              found = true;
            }
          }
          break;
        case 14: case 15: {
          // Only the first key pair of the PPK is used; keyPass decrypts an encrypted one.
          Collection<KeyPair> kps = PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null,
              NamedResource.ofName("key.ppk"), FilePasswordProvider.of(keyPass),
              new ByteArrayInputStream(data));
          setKeyPair(kps.iterator().next());
          found = true;
          break;
        }
        default:
          // Types 16 and 17.
          loadXml(data);
          found = true;
      }
    } catch (CoreException e) {
      // A CoreException already carries its own code and passes through unchanged.
      throw e;
    } catch (Exception e) {
      // A parser failure, wrong password or wrong format leaves no partial key behind.
      clear();
      throw new CoreException(e, ERR_STORE_LOAD, "Cannot load the certificate store: " + e.getMessage());
    }
    if (!found) {
      clear();
      throw new CoreException(ERR_NOT_FOUND, "No certificate matching \"" + (wanted == null ? "" : wanted)
          + "\" in the store.");
    }
    // A loaded certificate's key replaces any public key parsed alongside it.
    if (cert != null) publicKey = cert.getPublicKey();
    fillFields();
  }

  private void setKeyPair(KeyPair kp) {
    publicKey = kp.getPublic();
    privateKey = kp.getPrivate();
  }

  /** A PEM file: private keys (plain or encrypted), public keys and certificates. */
  private boolean loadPem(byte[] data, String keyPass, String wanted, byte[] encoded) throws Exception {
    // Reads every PEM object in order; later keys overwrite earlier ones, while the cert == null
    // guard keeps only the first certificate that passes both filters.
    JcaPEMKeyConverter conv = new JcaPEMKeyConverter();
    JcaX509CertificateConverter certConv = new JcaX509CertificateConverter();
    boolean any = false;
    try (PEMParser p = new PEMParser(new InputStreamReader(new ByteArrayInputStream(data),
        StandardCharsets.UTF_8))) {
      for (Object o = p.readObject(); o != null; o = p.readObject()) {
        any = true;
        // Encrypted objects are decrypted with keyPass and then fall through to the plain branches
        // below; a wrong password throws and the whole load fails.
        if (o instanceof PEMEncryptedKeyPair)
          o = ((PEMEncryptedKeyPair) o).decryptKeyPair(
              new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider())
              .build(keyPass.toCharArray()));
        if (o instanceof PKCS8EncryptedPrivateKeyInfo)
          o = ((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(
              new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider())
              .build(keyPass.toCharArray()));
        if (o instanceof PEMKeyPair) {
          setKeyPair(conv.getKeyPair((PEMKeyPair) o));
        } else if (o instanceof PrivateKeyInfo) {
          privateKey = conv.getPrivateKey((PrivateKeyInfo) o);
        } else if (o instanceof SubjectPublicKeyInfo) {
          publicKey = conv.getPublicKey((SubjectPublicKeyInfo) o);
        } else if (o instanceof X509CertificateHolder && cert == null) {
          X509Certificate c = certConv.getCertificate((X509CertificateHolder) o);
          if (matches(wanted, null, c) && matches(encoded, c)) cert = c;
        }
      }
    }
    // A file with no PEM object is a format error, so it reports ERR_STORE_LOAD rather than
    // ERR_NOT_FOUND.
    if (!any) throw new IOException("no PEM object found");
    // A bare PKCS#8 private key carries no public half; it is derived only when neither a public
    // key nor a certificate supplied one.
    if (publicKey == null && cert == null && privateKey != null)
      publicKey = derivePublic(privateKey);
    // The subject filter applies only to certificates, so a key-only file loads whatever subject
    // was asked; with an encoding filter and no matching certificate the result is false and load
    // reports ERR_NOT_FOUND.
    return cert != null || (encoded == null && (publicKey != null || privateKey != null));
  }

  /** The public half of a PKCS#8 key whose public part the file does not hold (RSA). */
  private static PublicKey derivePublic(PrivateKey k) throws Exception {
    // Only a CRT RSA key holds its public exponent; for any other key the result is null, so
    // getKeyPair returns null even though getPrivateKeyAvailable is true.
    if (k instanceof java.security.interfaces.RSAPrivateCrtKey) {
      java.security.interfaces.RSAPrivateCrtKey r = (java.security.interfaces.RSAPrivateCrtKey) k;
      return KeyFactory.getInstance("RSA").generatePublic(
          new RSAPublicKeySpec(r.getModulus(), r.getPublicExponent()));
    }
    return null;
  }

  /** One-line OpenSSH form ("ssh-rsa AAAA... comment") or the SSH2 (RFC 4716) form. */
  private static PublicKey parseSshPublicKey(String text) throws Exception {
    String t = text.trim();
    // Header lines have the form "Tag: value" and base64 never contains ':', so any line with a
    // colon, or one continuing a header that ends in a backslash, is skipped; the remaining lines
    // join into one base64 SSH wire blob.
    if (t.startsWith("---- BEGIN SSH2 PUBLIC KEY ----")) {
      StringBuilder b64 = new StringBuilder();
      boolean cont = false;
      for (String line : t.split("\r?\n")) {
        line = line.trim();
        if (line.startsWith("----")) continue;
        if (cont || line.contains(":")) {
          // A header line; one ending in a backslash goes on.
          cont = line.endsWith("\\");
          continue;
        }
        b64.append(line);
      }
      return new ByteArrayBuffer(Base64.getDecoder().decode(b64.toString())).getRawPublicKey();
    }
    // Only the first line is parsed, so of several OpenSSH entries only the first key is loaded.
    return PublicKeyEntry.parsePublicKeyEntry(t.split("\r?\n")[0].trim())
        .resolvePublicKey(null, null, PublicKeyEntryResolver.IGNORING);
  }

  private static BigInteger xmlNumber(Document d, String tag) {
    org.w3c.dom.NodeList l = d.getElementsByTagName(tag);
    if (l.getLength() == 0) return null;
    // Signum 1 reads the bytes as unsigned, so a modulus whose top bit is set stays positive; the
    // MIME decoder accepts line breaks inside the element, and a missing element gives null.
    return new BigInteger(1, Base64.getMimeDecoder().decode(l.item(0).getTextContent().trim()));
  }

  /** The XML RSA key form: RSAKeyValue with Modulus and Exponent, and P, Q, DP, DQ, InverseQ, D. */
  private void loadXml(byte[] data) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // A document with a DOCTYPE declaration then fails to parse, and the load reports
    // ERR_STORE_LOAD.
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
    if (!"RSAKeyValue".equals(d.getDocumentElement().getTagName()))
      throw new IOException("not an RSAKeyValue document");
    BigInteger n = xmlNumber(d, "Modulus");
    BigInteger e = xmlNumber(d, "Exponent");
    KeyFactory kf = KeyFactory.getInstance("RSA");
    publicKey = kf.generatePublic(new RSAPublicKeySpec(n, e));
    // Without D only a public key is built; with D the CRT parameters are read too, and a missing
    // one passes null into the spec.
    BigInteger dd = xmlNumber(d, "D");
    if (dd != null)
      privateKey = kf.generatePrivate(new RSAPrivateCrtKeySpec(n, e, dd, xmlNumber(d, "P"),
          xmlNumber(d, "Q"), xmlNumber(d, "DP"), xmlNumber(d, "DQ"), xmlNumber(d, "InverseQ")));
  }

  /** The settable fields that come from the loaded certificate. */
  private void fillFields() {
    // Recomputed on every load and setEncoded, overwriting anything the setters stored.
    subject = cert != null ? cert.getSubjectX500Principal().getName() : "";
    publicKeyAlgorithm = publicKey != null ? publicKey.getAlgorithm() : "";
    usage = "";
    usageFlags = 0;
    extendedKeyUsage = "";
    if (cert == null) return;
    boolean[] ku = cert.getKeyUsage();
    if (ku != null) {
      StringBuilder b = new StringBuilder();
      // E.g. bits 0 and 5 set give usage "digitalSignature, keyCertSign" and usageFlags 0x80 |
      // 0x04 = 0x84; bits beyond the nine names are ignored.
      for (int i = 0; i < ku.length && i < USAGE_NAMES.length; i++) {
        if (!ku[i]) continue;
        b.append(b.length() > 0 ? ", " : "").append(USAGE_NAMES[i]);
        // The bits as the DER bit string holds them: bit 0 is 0x80, decipherOnly is 0x8000.
        usageFlags |= i < 8 ? (0x80 >> i) : 0x8000;
      }
      usage = b.toString();
    }
    try {
      List<String> eku = cert.getExtendedKeyUsage();
      // The extended key usages are dotted OIDs, joined with commas and no spaces.
      if (eku != null) extendedKeyUsage = String.join(",", eku);
    } catch (Exception e) {
      // An unparsable extension leaves the field empty.
    }
  }

  /* key material for the engines */

  /** The key pair for authentication or as a host key; its private half is null if absent. */
  public KeyPair getKeyPair() {
    // Null while no public key is known, e.g. after setEncoded(null) or after loading a bare
    // non-RSA PKCS#8 key.
    return publicKey == null ? null : new KeyPair(publicKey, privateKey);
  }

  public PublicKey getPublicKeyObject() {
    return publicKey;
  }

  /** The public key in the SSH wire form, or null. */
  public byte[] getSSHPublicKeyBlob() {
    if (publicKey == null) return null;
    ByteArrayBuffer b = new ByteArrayBuffer();
    b.putRawPublicKey(publicKey);
    // getCompactData returns only the bytes written, without the buffer's spare capacity.
    return b.getCompactData();
  }

  /* properties */

  private String thumbprint(String alg) {
    try {
      // A certificate is hashed over its DER, a bare key over its SSH blob, so the same key gives
      // different thumbprints with and without its certificate; lowercase hex without separators,
      // and any failure gives empty.
      byte[] src = cert != null ? cert.getEncoded() : getSSHPublicKeyBlob();
      return src == null ? "" : HexFormat.of().formatHex(MessageDigest.getInstance(alg).digest(src));
    } catch (Exception e) {
      return "";
    }
  }

  private static String date(java.util.Date d) {
    // A formatter is built per call and never shared, as SimpleDateFormat is not thread-safe;
    // dates render in UTC with English month abbreviations.
    SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(d);
  }

  public String getEffectiveDate() {
    return cert != null ? date(cert.getNotBefore()) : "";
  }

  public String getExpirationDate() {
    return cert != null ? date(cert.getNotAfter()) : "";
  }

  public byte[] getEncoded() {
    try {
      // Never null: an empty array stands for no certificate and for an encoding failure alike.
      return cert != null ? cert.getEncoded() : new byte[0];
    } catch (Exception e) {
      return new byte[0];
    }
  }

  public void setEncoded(byte[] value) throws CoreException {
    clear();
    // Null or empty just clears the certificate and resets the derived fields to empty, without
    // error.
    if (value == null || value.length == 0) {
      fillFields();
      return;
    }
    try {
      byte[] der = value;
      String s = new String(value, StandardCharsets.ISO_8859_1).trim();
      // Neither PEM armor nor a DER SEQUENCE tag: the text is taken as bare base64, e.g. text
      // beginning "MII" is decoded before parsing.
      if (!s.startsWith("-----") && value[0] != 0x30)
        der = Base64.getMimeDecoder().decode(s);
      cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(der));
    } catch (Exception e) {
      throw new CoreException(e, ERR_STORE_LOAD, "Cannot read the certificate: " + e.getMessage());
    }
    publicKey = cert.getPublicKey();
    fillFields();
  }

  public void setEncoded(byte[] value, int offset, int count) throws CoreException {
    // The range is copied before parsing; a count reaching past the end of value pads the copy
    // with zero bytes.
    setEncoded(value == null ? null : Arrays.copyOfRange(value, offset, offset + count));
  }

  public String getExtendedKeyUsage() {
    return extendedKeyUsage;
  }

  public void setExtendedKeyUsage(String value) throws CoreException {
    // Kept only until the next load or setEncoded recomputes it; the same holds for the usage,
    // usageFlags and publicKeyAlgorithm setters.
    extendedKeyUsage = value;
  }

  /** The MD5 fingerprint of the SSH public key, colon separated, as SSH shows it. */
  public String getFingerprint() {
    try {
      byte[] blob = getSSHPublicKeyBlob();
      // MD5 over the SSH wire blob as lowercase hex pairs joined by colons; for a certificate it
      // is the fingerprint of its public key.
      return blob == null ? "" : HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance("MD5").digest(blob));
    } catch (Exception e) {
      return "";
    }
  }

  public String getIssuer() {
    return cert != null ? cert.getIssuerX500Principal().getName() : "";
  }

  public String getKeyPassword() {
    return keyPassword;
  }

  public void setKeyPassword(String value) throws CoreException {
    // Affects only the next load; keys already loaded stay as they are.
    keyPassword = value == null ? "" : value;
  }

  /** The private key, PKCS#8 encoded in base64, or empty. */
  public String getPrivateKey() {
    // A key that cannot be exported has no encoding, and then the result is empty rather than an
    // error.
    return privateKey != null && privateKey.getEncoded() != null
        ? Base64.getEncoder().encodeToString(privateKey.getEncoded()) : "";
  }

  public boolean getPrivateKeyAvailable() {
    return privateKey != null;
  }

  public String getPrivateKeyContainer() {
    return container;
  }

  /** The public key, X.509 SubjectPublicKeyInfo encoded in base64, or empty. */
  public String getPublicKey() {
    return publicKey != null ? Base64.getEncoder().encodeToString(publicKey.getEncoded()) : "";
  }

  public String getPublicKeyAlgorithm() {
    return publicKeyAlgorithm;
  }

  public void setPublicKeyAlgorithm(String value) throws CoreException {
    publicKeyAlgorithm = value;
  }

  public int getPublicKeyLength() {
    // RSA gives the modulus length, e.g. 2048; DSA the length of p; EC the field size, e.g. 256
    // for P-256; Ed25519 and Ed448 are recognised by algorithm name; anything else, or no key,
    // gives 0.
    if (publicKey instanceof RSAKey) return ((RSAKey) publicKey).getModulus().bitLength();
    if (publicKey instanceof DSAKey) return ((DSAKey) publicKey).getParams().getP().bitLength();
    if (publicKey instanceof ECKey) return ((ECKey) publicKey).getParams().getCurve().getField().getFieldSize();
    if (publicKey != null && publicKey.getAlgorithm().matches("(?i)ed25519|eddsa")) return 256;
    if (publicKey != null && publicKey.getAlgorithm().equalsIgnoreCase("ed448")) return 448;
    return 0;
  }

  public String getSerialNumber() {
    // toByteArray is two's complement, so a serial whose top bit is set gains a leading zero byte:
    // 128 becomes "0080".
    return cert != null ? HexFormat.of().formatHex(cert.getSerialNumber().toByteArray()) : "";
  }

  public String getSignatureAlgorithm() {
    return cert != null ? cert.getSigAlgName() : "";
  }

  public byte[] getStore() {
    return store;
  }

  public void setStore(byte[] value) throws CoreException {
    // Stores the reference only; nothing is parsed until setSubject or a constructor calls load.
    store = value;
  }

  public void setStore(byte[] value, int offset, int count) throws CoreException {
    store = value == null ? null : Arrays.copyOfRange(value, offset, offset + count);
  }

  public String getStorePassword() {
    return storePassword;
  }

  public void setStorePassword(String value) throws CoreException {
    storePassword = value == null ? "" : value;
  }

  public int getStoreType() {
    return storeType;
  }

  public void setStoreType(int value) throws CoreException {
    // Takes effect at the next load, which also checks the range.
    storeType = value;
  }

  public String getSubject() {
    return subject;
  }

  /** Selects the entry of the store whose alias or subject matches ("*" takes the first). */
  public void setSubject(String value) throws CoreException {
    // With a store present the new selector triggers a full reload, and if no entry matches it
    // throws ERR_NOT_FOUND with nothing left loaded; without a store the text is only kept.
    if (store != null && store.length > 0) {
      load(value, null);
    } else {
      subject = value;
    }
  }

  public String getSubjectAltNames() {
    try {
      Collection<List<?>> names = cert != null ? cert.getSubjectAlternativeNames() : null;
      if (names == null) return "";
      List<String> out = new ArrayList<String>();
      // Each entry is a [type, value] list; only the value is kept, so names of different types
      // end up in one comma list without their types.
      for (List<?> n : names) out.add(String.valueOf(n.get(1)));
      return String.join(",", out);
    } catch (Exception e) {
      return "";
    }
  }

  public String getThumbprintMD5() {
    return thumbprint("MD5");
  }

  public String getThumbprintSHA1() {
    return thumbprint("SHA-1");
  }

  public String getThumbprintSHA256() {
    return thumbprint("SHA-256");
  }

  public String getUsage() {
    return usage;
  }

  public void setUsage(String value) throws CoreException {
    usage = value;
  }

  public int getUsageFlags() {
    return usageFlags;
  }

  public void setUsageFlags(int value) throws CoreException {
    usageFlags = value;
  }

  public String getVersion() {
    return cert != null ? String.valueOf(cert.getVersion()) : "";
  }

  public Object clone() {
    try {
      // A shallow copy: the clone shares the store array and the certificate and key objects with
      // the original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
