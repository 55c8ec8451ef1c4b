/*
 * Builds one RSA key and a self-signed certificate once for the class, then loads them through
 * Certificate from PKCS12 and JKS stores, from PEM, DER and PKCS7 encodings and from SSH, PuTTY
 * and XML key formats, each given as a file path or as bytes. The helpers serialize the key into
 * each format with the JDK, Bouncy Castle or Apache SSHD. assertKey and assertCertificate then
 * compare what Certificate reports with values computed from the same objects. Formats that carry
 * only a public key are checked with privateKey false, and the errors test checks the codes for a
 * wrong password, no matching entry, the user and machine stores, and a missing file.
 */
package melbevan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A key and a certificate made by the test are loaded through Certificate from every store type
 * that can exist here, from files and blobs, and their fields are read back.
 */
class CertificateTest {

  @TempDir
  static Path dir;

  static KeyPair kp;
  static X509Certificate cert;

  @BeforeAll
  static void makeKeyAndCertificate() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    kp = g.generateKeyPair();
    X500Name name = new X500Name("CN=ssh test,O=Example");
    // Issuer and subject are the same name, so the certificate is self-signed; it is valid from a
    // day before the run to a day after, and the serial 0x1234 reads back as "1234".
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(0x1234),
        new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
        name, kp.getPublic());
    // Key usage is critical and sets the two bits that read back as flags 0xa0: digitalSignature
    // 0x80 plus keyEncipherment 0x20.
    b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
    b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
    b.addExtension(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
    cert = new JcaX509CertificateConverter().getCertificate(
        b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
  }

  /**
   * Serializes the key and certificate under the alias mykey in a store of the given type, with
   * one password for both store and entry; ks.load(null, null) creates the store empty.
   */
  private static byte[] keyStore(String type, String password) throws Exception {
    KeyStore ks = KeyStore.getInstance(type);
    ks.load(null, null);
    ks.setKeyEntry("mykey", kp.getPrivate(), password.toCharArray(), new java.security.cert.Certificate[] {cert});
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ks.store(out, password.toCharArray());
    return out.toByteArray();
  }

  /**
   * Writes each object as its own PEM block, in the given order, into one string.
   */
  private static String pem(Object... objects) throws Exception {
    StringWriter w = new StringWriter();
    try (JcaPEMWriter p = new JcaPEMWriter(w)) {
      for (Object o : objects) p.writeObject(o);
    }
    return w.toString();
  }

  /**
   * Returns the path as a string, the form the file-based store types take.
   */
  private static String file(String name, byte[] data) throws Exception {
    return Files.write(dir.resolve(name), data).toString();
  }

  /**
   * Lower-case hex of the digest, the form Certificate's thumbprints are compared in.
   */
  private static String hex(String alg, byte[] data) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance(alg).digest(data));
  }

  /** The public key's fields, the same whatever the store. */
  private static void assertKey(Certificate c, boolean privateKey) {
    assertEquals("RSA", c.getPublicKeyAlgorithm());
    assertEquals(2048, c.getPublicKeyLength());
    assertEquals(Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()), c.getPublicKey());
    // sshd's fingerprint starts with the digest name and a colon, "MD5:", which substring(4)
    // removes.
    assertEquals(KeyUtils.getFingerPrint(BuiltinDigests.md5, kp.getPublic()).substring(4), c.getFingerprint());
    assertEquals(privateKey, c.getPrivateKeyAvailable());
    // Without a private key, the encoded private key reads as the empty string.
    assertEquals(privateKey ? Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()) : "",
        c.getPrivateKey());
  }

  /** The certificate's fields. */
  private static void assertCertificate(Certificate c) throws Exception {
    // The subject is compared with the name as X500Principal renders it, last RDN first, which is
    // why the issuer reads in the reverse order of the name the certificate was built with.
    assertEquals(cert.getSubjectX500Principal().getName(), c.getSubject());
    assertEquals("O=Example,CN=ssh test", c.getIssuer());
    assertEquals("1234", c.getSerialNumber());
    assertEquals("3", c.getVersion());
    assertEquals("SHA256withRSA", c.getSignatureAlgorithm());
    // Dates take the form dd-MMM-yyyy HH:mm:ss, and the two differ because the validity spans two
    // days.
    assertTrue(c.getEffectiveDate().matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d:\\d\\d"), c.getEffectiveDate());
    assertNotEquals(c.getEffectiveDate(), c.getExpirationDate());
    assertArrayEquals(cert.getEncoded(), c.getEncoded());
    assertEquals(hex("MD5", cert.getEncoded()), c.getThumbprintMD5());
    assertEquals(hex("SHA-1", cert.getEncoded()), c.getThumbprintSHA1());
    assertEquals(hex("SHA-256", cert.getEncoded()), c.getThumbprintSHA256());
    assertEquals("digitalSignature, keyEncipherment", c.getUsage());
    assertEquals(0xa0, c.getUsageFlags());
    // The server-authentication purpose, given as its OID.
    assertEquals("1.3.6.1.5.5.7.3.1", c.getExtendedKeyUsage());
    assertEquals("localhost", c.getSubjectAltNames());
  }

  @Test
  void keyStores() throws Exception {
    // The last argument picks the entry: "*" for any, or else a subject, a common name or the
    // encoded certificate, as the calls below show.
    Certificate pfx = new Certificate(Certificate.cstPFXFile, file("k.pfx", keyStore("PKCS12", "secret")), "secret", "*");
    assertCertificate(pfx);
    assertKey(pfx, true);
    assertEquals("mykey", pfx.getPrivateKeyContainer());

    // Blob store types take the bytes themselves instead of a path.
    Certificate pfxBlob = new Certificate(Certificate.cstPFXBlob, keyStore("PKCS12", "secret"), "secret", cert.getEncoded());
    assertEquals("mykey", pfxBlob.getPrivateKeyContainer());

    Certificate jks = new Certificate(Certificate.cstJKSBlob, keyStore("JKS", "secret"), "secret", "ssh test");
    assertCertificate(jks);
    assertKey(jks, true);

    // Selecting through the Subject property loads the entry from the store set before.
    Certificate c = new Certificate();
    c.setStoreType(Certificate.cstJKSFile);
    c.setStore(file("k.jks", keyStore("JKS", "secret")));
    c.setStorePassword("secret");
    // Subject is set last, so the store type, path and password are all in place when it loads the
    // entry.
    c.setSubject("O=Example,CN=ssh test");
    assertTrue(c.getPrivateKeyAvailable());
  }

  @Test
  void pemPublicKeyAndP7bStores() throws Exception {
    // One PEM text holds the private key followed by the certificate.
    Certificate pemKey = new Certificate(Certificate.cstPEMKeyBlob, pem(kp.getPrivate(), cert).getBytes(), "", "*");
    assertCertificate(pemKey);
    assertKey(pemKey, true);

    // A PEM private key alone, without its certificate.
    Certificate keyOnly = new Certificate(Certificate.cstPEMKeyFile, file("k.pem", pem(kp.getPrivate()).getBytes()), "", "*");
    assertKey(keyOnly, true);
    // With no certificate the subject is empty, while the key fields still read back.
    assertEquals("", keyOnly.getSubject());

    Certificate pub = new Certificate(Certificate.cstPublicKeyFile, file("c.pem", pem(cert).getBytes()), "", "*");
    assertCertificate(pub);
    assertKey(pub, false);
    // The blob form takes the DER bytes directly.
    assertCertificate(new Certificate(Certificate.cstPublicKeyBlob, cert.getEncoded(), "", "*"));

    // A PKCS7 certificate path holding the one certificate.
    byte[] p7b = CertificateFactory.getInstance("X.509").generateCertPath(List.of(cert)).getEncoded("PKCS7");
    assertCertificate(new Certificate(Certificate.cstP7BFile, file("c.p7b", p7b), "", "ssh test"));
    assertCertificate(new Certificate(Certificate.cstP7BBlob, p7b, "", "*"));

    // An encoded certificate, PEM or DER.
    assertCertificate(new Certificate(pem(cert).getBytes()));
    assertCertificate(new Certificate(file("c.der", cert.getEncoded())));
  }

  @Test
  void sshPuttyAndXmlKeys() throws Exception {
    // An OpenSSH public key line with a trailing comment.
    String line = PublicKeyEntry.toString(kp.getPublic()) + " user@host";
    Certificate ssh = new Certificate(Certificate.cstSSHPublicKeyBlob, line.getBytes(), "", "*");
    assertKey(ssh, false);
    ByteArrayBuffer blob = new ByteArrayBuffer();
    // The SSH wire encoding of the public key; its SHA-256 digest is the SSH thumbprint.
    blob.putRawPublicKey(kp.getPublic());
    byte[] pubBlob = blob.getCompactData();
    assertEquals(hex("SHA-256", pubBlob), ssh.getThumbprintSHA256());

    // RFC 4716 form with a quoted comment continued across lines by a trailing backslash, and
    // Base64 lines of 70 characters.
    String rfc4716 = "---- BEGIN SSH2 PUBLIC KEY ----\nComment: \"test \\\n key\"\n"
        + Base64.getMimeEncoder(70, "\n".getBytes()).encodeToString(pubBlob) + "\n---- END SSH2 PUBLIC KEY ----\n";
    assertKey(new Certificate(Certificate.cstSSHPublicKeyFile, file("k.pub", rfc4716.getBytes()), "", "*"), false);

    RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
    // PuTTY's RSA private blob: d, p, q and the CRT coefficient as mpints.
    ByteArrayBuffer priv = new ByteArrayBuffer();
    priv.putMPInt(k.getPrivateExponent());
    priv.putMPInt(k.getPrimeP());
    priv.putMPInt(k.getPrimeQ());
    priv.putMPInt(k.getCrtCoefficient());
    byte[] privBlob = priv.getCompactData();
    // The PuTTY v2 MAC input: algorithm, encryption and comment as strings, then both blobs, each
    // length-prefixed.
    ByteArrayBuffer macData = new ByteArrayBuffer();
    for (String s : new String[] {"ssh-rsa", "none", "test"}) macData.putString(s);
    macData.putBytes(pubBlob);
    macData.putBytes(privBlob);
    Mac mac = Mac.getInstance("HmacSHA1");
    // With no encryption, the MAC key is the SHA-1 of the fixed phrase alone, with no passphrase
    // added.
    mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-1").digest(
        "putty-private-key-file-mac-key".getBytes(StandardCharsets.US_ASCII)), "HmacSHA1"));
    String pubLines = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pubBlob);
    String privLines = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(privBlob);
    // Each Lines count gives how many 64-character Base64 lines follow its header.
    String ppk = "PuTTY-User-Key-File-2: ssh-rsa\nEncryption: none\nComment: test\n"
        + "Public-Lines: " + pubLines.split("\n").length + "\n" + pubLines + "\n"
        + "Private-Lines: " + privLines.split("\n").length + "\n" + privLines + "\n"
        + "Private-MAC: " + HexFormat.of().formatHex(mac.doFinal(macData.getCompactData())) + "\n";
    assertKey(new Certificate(Certificate.cstPPKBlob, ppk.getBytes(), "", "*"), true);
    assertKey(new Certificate(Certificate.cstPPKFile, file("k.ppk", ppk.getBytes()), "", "*"), true);

    Base64.Encoder b64 = Base64.getEncoder();
    // toByteArray is two's complement, so a value with its top bit set gets a leading zero byte,
    // and the XML carries that byte as given.
    String xml = "<RSAKeyValue><Modulus>" + b64.encodeToString(k.getModulus().toByteArray())
        + "</Modulus><Exponent>" + b64.encodeToString(k.getPublicExponent().toByteArray()) + "</Exponent>";
    // Modulus and exponent alone make a public key only.
    assertKey(new Certificate(Certificate.cstXMLBlob, (xml + "</RSAKeyValue>").getBytes(), "", "*"), false);
    // Adding the CRT parts and D makes the same XML carry the private key as well.
    xml += "<P>" + b64.encodeToString(k.getPrimeP().toByteArray()) + "</P><Q>" + b64.encodeToString(k.getPrimeQ().toByteArray())
        + "</Q><DP>" + b64.encodeToString(k.getPrimeExponentP().toByteArray()) + "</DP><DQ>"
        + b64.encodeToString(k.getPrimeExponentQ().toByteArray()) + "</DQ><InverseQ>"
        + b64.encodeToString(k.getCrtCoefficient().toByteArray()) + "</InverseQ><D>"
        + b64.encodeToString(k.getPrivateExponent().toByteArray()) + "</D></RSAKeyValue>";
    assertKey(new Certificate(Certificate.cstXMLFile, file("k.xml", xml.getBytes()), "", "*"), true);
  }

  @Test
  void sshWireFormatBlob() throws Exception {
    // The raw wire blob, without the algorithm name and Base64 of an OpenSSH line, loads as the
    // same key.
    ByteArrayBuffer blob = new ByteArrayBuffer();
    blob.putRawPublicKey(kp.getPublic());
    assertKey(new Certificate(Certificate.cstSSHPublicKeyBlob, blob.getCompactData(), "", "*"), false);
  }

  @Test
  void errors() throws Exception {
    // A wrong store password gives 302, with a message about loading the store.
    MelbeVanException e = assertThrows(MelbeVanException.class,
        () -> new Certificate(Certificate.cstPFXBlob, keyStore("PKCS12", "secret"), "wrong", "*"));
    assertEquals(302, e.getCode());
    assertTrue(e.getMessage().startsWith("Cannot load the certificate store"), e.getMessage());
    // The store loads, but no entry matches CN=other, which gives 303.
    assertEquals(303, assertThrows(MelbeVanException.class,
        () -> new Certificate(Certificate.cstJKSBlob, keyStore("JKS", "secret"), "secret", "CN=other")).getCode());
    // The user and machine system stores give 301 here.
    assertEquals(301, assertThrows(MelbeVanException.class,
        () -> new Certificate(Certificate.cstUser, "MY", "", "*")).getCode());
    assertEquals(301, assertThrows(MelbeVanException.class,
        () -> new Certificate(Certificate.cstMachine, "MY", "", "*")).getCode());
    // A missing key file also gives 302, the same code as a store that fails to load.
    assertEquals(302, assertThrows(MelbeVanException.class,
        () -> new Certificate(Certificate.cstPEMKeyFile, dir.resolve("missing.pem").toString(), "", "*")).getCode());
  }
}
