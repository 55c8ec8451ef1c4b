/*
 * Builds a self-signed RSA certificate with a critical key usage extension, stores it with its key
 * as PKCS12 and as plain and AES-encrypted PEM, and loads each through the Certificate constructor
 * that takes a store type, bytes, password and subject. The assertions cover the parsed fields,
 * recovery of the private key, and the TelbeNoException codes for a subject not in the store and
 * for a wrong password.
 */
package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import SyveLin.CertificateRecord;

/**
 * A certificate and its key are read from PFX and PEM stores (chosen by subject) and expose the
 * certificate's fields and extensions; a subject that is not in the store is refused.
 */
class CertificateTest {

  private static X509Certificate selfSigned(KeyPair kp, String dn) throws Exception {
    // Subject and issuer are the same DN, the serial is 0x1234, and validity runs from now to
    // 86400000 ms (24 hours) later.
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(0x1234),
        new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), kp.getPublic());
    b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
    return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
  }

  @Test
  void storesGiveTheCertificateAndItsKey() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    X509Certificate x = selfSigned(kp, "CN=agent.test");
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    ks.setKeyEntry("agent", kp.getPrivate(), "pw".toCharArray(), new java.security.cert.Certificate[] { x });
    ByteArrayOutputStream pfx = new ByteArrayOutputStream();
    ks.store(pfx, "pw".toCharArray());

    // The subject CN=agent.test matches the single entry, and its PKCS12 alias agent is reported
    // as the private key container.
    Certificate c = new Certificate(Certificate.cstPFXBlob, pfx.toByteArray(), "pw", "CN=agent.test");
    assertEquals("CN=agent.test", c.getSubject());
    assertEquals(c.getSubject(), c.getIssuer());
    // The serial 0x1234 comes back as the hex string 1234.
    assertEquals("1234", c.getSerialNumber());
    assertTrue(c.getPrivateKeyAvailable());
    assertEquals("agent", c.getPrivateKeyContainer());
    assertEquals(2048, c.getPublicKeyLength());
    // The object identifier for rsaEncryption.
    assertEquals("1.2.840.113549.1.1.1", c.getPublicKeyAlgorithm());
    // In the KeyUsage bit constants digitalSignature is 0x80 and keyEncipherment is 0x20, so the
    // flags together are 0xa0.
    assertEquals(0x80 | 0x20, c.getUsageFlags());
    assertEquals("digitalSignature,keyEncipherment", c.getUsage());
    // Lower-case hex of the SHA-1 digest of the DER encoding, the form that getThumbprintSHA1 must
    // match.
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-1").digest(x.getEncoded()))
      hex.append(String.format("%02x", b & 0xff));
    assertEquals(hex.toString(), c.getThumbprintSHA1());
    CertificateRecord.Extension ku = c.getRecord().getExtensions().get(0);
    assertEquals("2.5.29.15", ku.oid);
    assertTrue(ku.critical);

    StringWriter pem = new StringWriter();
    try (JcaPEMWriter w = new JcaPEMWriter(pem)) {
      w.writeObject(kp.getPrivate());
      w.writeObject(x);
    }
    // Key and certificate in one unencrypted PEM text, read with an empty password; the
    // certificate bytes and the key must both come back unchanged.
    Certificate p = new Certificate(Certificate.cstPEMKeyBlob, pem.toString().getBytes(StandardCharsets.US_ASCII), "", "*");
    assertArrayEquals(x.getEncoded(), p.getEncoded());
    assertEquals(kp.getPrivate(), p.getRecord().getKey());
    StringWriter encrypted = new StringWriter();
    try (JcaPEMWriter w = new JcaPEMWriter(encrypted)) {
      // The key is encrypted with AES-128-CBC under pw, so the same password must be passed for
      // the key to be recovered.
      w.writeObject(kp.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(new BouncyCastleProvider()).build("pw".toCharArray()));
      w.writeObject(x);
    }
    p = new Certificate(Certificate.cstPEMKeyBlob, encrypted.toString().getBytes(StandardCharsets.US_ASCII), "pw", "*");
    assertEquals(kp.getPrivate(), p.getRecord().getKey());

    // A subject absent from the store gives code 283, and a wrong store password gives code 282.
    TelbeNoException e = assertThrows(TelbeNoException.class,
        () -> new Certificate(Certificate.cstPFXBlob, pfx.toByteArray(), "pw", "CN=other"));
    assertEquals(283, e.getCode());
    assertEquals(282, assertThrows(TelbeNoException.class,
        () -> new Certificate(Certificate.cstPFXBlob, pfx.toByteArray(), "wrong", "*")).getCode());
  }
}
