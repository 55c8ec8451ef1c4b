/*
 * Exercises Certmgr on PFX files, JKS, PEM and public-key blobs and on key files, all built by the
 * tests in a JUnit temporary directory. The manager helper sets the store type, store and password
 * on a new component and routes its certList, certChain and keyList events into one shared list,
 * which tests read by index and clear between calls. rootAndLeaf creates a self-signed root and
 * then issues a leaf from it into the same store, leaving the leaf selected, and most tests start
 * from that store. Failures are checked through TelbeNoException codes.
 */
package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

/**
 * Certmgr behind the license gate, on stores that the test makes (with the component itself, or
 * written from a key made by the test).
 */
class CertmgrTest {

  @TempDir
  Path dir;

  private final List<Object> events = new ArrayList<Object>();

  /**
   * Every manager made in one test feeds the same events list, so events from several managers mix
   * in call order.
   */
  private Certmgr manager(int type, String store, String password) throws Exception {
    Certmgr cm = LicenseGate.pass(new Certmgr());
    cm.addCertmgrEventListener(new DefaultCertmgrEventListener() {
      public void certList(CertmgrCertListEvent e) { events.add(e); }
      public void certChain(CertmgrCertChainEvent e) { events.add(e); }
      public void keyList(CertmgrKeyListEvent e) { events.add(e); }
    });
    cm.setCertStoreType(type);
    cm.setCertStore(store);
    cm.setCertStorePassword(password);
    return cm;
  }

  /** A PFX store file with a self-signed root and a certificate issued by it (selected). */
  private Certmgr rootAndLeaf(Path store) throws Exception {
    Certmgr cm = manager(Certmgr.cstPFXFile, store.toString(), "storepw");
    // createCertificate makes the self-signed root with a 1024-bit key; issueCertificate then
    // signs the leaf with the root and selects it, which is why getCert returns the leaf.
    cm.createCertificate("CN=Test Root, O=Example", 1024);
    cm.issueCertificate("CN=Test Leaf, O=Example", 1024);
    return cm;
  }

  @Test
  void createIssueExportAndReadBack() throws Exception {
    Certmgr cm = rootAndLeaf(dir.resolve("store.pfx"));
    Certificate leaf = cm.getCert();
    // The subject comes back without the space after the comma, as CN=Test Leaf,O=Example.
    assertEquals("CN=Test Leaf,O=Example", leaf.getSubject());
    assertEquals("CN=Test Root,O=Example", leaf.getIssuer());
    assertTrue(leaf.getPrivateKeyAvailable());
    assertEquals(1024, leaf.getPublicKeyLength());
    CertExtensionList ext = cm.getCertExtensions();
    assertEquals(2, ext.size());
    assertTrue(ext.item(0).getCritical());
    assertTrue("2.5.29.19".equals(ext.item(0).getOID()) || "2.5.29.19".equals(ext.item(1).getOID()));

    // the chain: the leaf is valid, the root is self-signed but not trusted by the JDK
    assertEquals("CN=Test Leaf,O=Example\r\nCN=Test Root,O=Example\r\n", cm.showCertificateChain());
    // showCertificateChain raises one certChain event per certificate in chain order, so index 0
    // is the leaf and index 1 is the root.
    CertmgrCertChainEvent l = (CertmgrCertChainEvent) events.get(0), r = (CertmgrCertChainEvent) events.get(1);
    assertEquals(0, l.trustStatus);
    assertEquals(0x20, r.trustStatus);
    assertEquals(0x8, r.trustInfo);

    Path pfx = dir.resolve("export.pfx");
    // Exports the selected leaf with its key under a new password; reading the file back with "*"
    // must give the same subject, issuer, serial and thumbprint.
    cm.exportCertificate(pfx.toString(), "exportpw");
    Certificate back = new Certificate(Certificate.cstPFXFile, pfx.toString(), "exportpw", "*");
    assertEquals(leaf.getSubject(), back.getSubject());
    assertEquals(leaf.getIssuer(), back.getIssuer());
    assertEquals(leaf.getSerialNumber(), back.getSerialNumber());
    assertEquals(leaf.getThumbprintSHA1(), back.getThumbprintSHA1());
    assertTrue(back.getPrivateKeyAvailable());

    // imported with its key into a JKS blob store
    Certmgr jks = manager(Certmgr.cstJKSBlob, "", "jkspw");
    // importCertificate takes the leaf and its key from the PFX file by the subject text Test
    // Leaf; getCertStore then returns the JKS store bytes, which a new Certificate reads with
    // jkspw.
    jks.importCertificate(pfx.toString(), "exportpw", "Test Leaf");
    assertTrue(jks.getCert().getPrivateKeyAvailable());
    assertEquals(leaf.getThumbprintSHA1(), new Certificate(Certificate.cstJKSBlob, jks.getCertStore(), "jkspw", "*").getThumbprintSHA1());

    // saved and read again as a certificate file
    Path pem = dir.resolve("leaf.pem");
    // saveCertificate writes only the certificate, so reading the file back selects it without a
    // private key.
    cm.saveCertificate(pem.toString());
    cm.readCertificate(pem.toString());
    assertEquals(leaf.getThumbprintSHA1(), cm.getCert().getThumbprintSHA1());
    assertFalse(cm.getCert().getPrivateKeyAvailable());
  }

  @Test
  void listStoreCertificatesAndKeys() throws Exception {
    Path store = dir.resolve("store.pfx");
    rootAndLeaf(store);
    // A second manager reads the file that the first one wrote, so the listing comes from the
    // stored data alone.
    Certmgr cm = manager(Certmgr.cstPFXFile, store.toString(), "storepw");
    // Lists the root before the leaf, each line ended by CRLF, and raises one certList event per
    // certificate.
    assertEquals("CN=Test Root,O=Example\r\nCN=Test Leaf,O=Example\r\n", cm.listStoreCertificates());
    assertEquals(2, events.size());
    // Index 1 is the leaf: issued by the root, with its key held in the store, and its encoded
    // bytes parse back to the same subject.
    CertmgrCertListEvent e = (CertmgrCertListEvent) events.get(1);
    assertEquals("CN=Test Root,O=Example", e.certIssuer);
    assertTrue(e.hasPrivateKey);
    assertEquals(e.certSubject, new Certificate(e.certEncoded).getSubject());

    events.clear();
    // One keyList event per key in the store, and both keys are 1024-bit RSA.
    cm.listKeys();
    assertEquals(2, events.size());
    CertmgrKeyListEvent k = (CertmgrKeyListEvent) events.get(0);
    assertEquals("RSA", k.algId);
    assertEquals(1024, k.keyLen);

    // deleting the selected certificate leaves one in the file
    cm.setCert(new Certificate(Certificate.cstPFXFile, store.toString(), "storepw", "Test Leaf"));
    cm.deleteCertificate();
    assertNull(cm.getCert());
    assertEquals("CN=Test Root,O=Example\r\n", cm.listStoreCertificates());
  }

  @Test
  void csrGeneratedSignedAndImported() throws Exception {
    // A PEM key blob that starts empty; createCertificate puts the self-signed Signing CA into it.
    Certmgr cm = manager(Certmgr.cstPEMKeyBlob, "", "");
    cm.createCertificate("CN=Signing CA", 1024);
    // The CSR is made for a new key under the name reqkey, which importSignedCSR later uses to
    // match the signed certificate; readCSR reports that key as RSA 2048 and its signature as
    // valid.
    String csr = cm.generateCSR("CN=Requester, O=Example", "reqkey");
    assertTrue(csr.startsWith("-----BEGIN CERTIFICATE REQUEST-----"), csr);
    assertTrue(cm.readCSR(csr).startsWith("Subject: CN=Requester,O=Example\r\nKey: RSA 2048\r\nSignature: valid"));

    // Signs the CSR with the selected Signing CA and the validity argument 30, and returns the
    // certificate as text.
    String signed = cm.signCSR(csr.getBytes(StandardCharsets.US_ASCII), 30);
    Certificate c = new Certificate(signed.getBytes(StandardCharsets.US_ASCII));
    assertEquals("CN=Signing CA", c.getIssuer());

    // a certificate for another key is refused
    TelbeNoException x = assertThrows(TelbeNoException.class,
        () -> cm.importSignedCSR(cm.getCert().getEncoded(), "reqkey"));
    assertEquals(287, x.getCode());

    // The matching certificate is joined with the reqkey private key and selected, and the store
    // now lists two certificates, the CA and the requester.
    cm.importSignedCSR(signed.getBytes(StandardCharsets.US_ASCII), "reqkey");
    assertEquals("CN=Requester,O=Example", cm.getCert().getSubject());
    assertTrue(cm.getCert().getPrivateKeyAvailable());
    assertEquals(2, cm.listStoreCertificates().split("\r\n").length);

    // a tampered CSR is not signed
    byte[] der = Base64.getMimeDecoder().decode(csr.replaceAll("-----[A-Z ]+-----", ""));
    der[der.length - 5] ^= 1;
    // Reselects Signing CA from the store blob, because importSignedCSR left the requester
    // selected.
    cm.setCert(new Certificate(Certificate.cstPEMKeyBlob, cm.getCertStore(), "", "Signing CA"));
    assertEquals(287, assertThrows(TelbeNoException.class, () -> cm.signCSR(der, 30)).getCode());
  }

  @Test
  void keyStoresAndErrors() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    KeyPair kp = g.generateKeyPair();
    RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
    Base64.Encoder b = Base64.getEncoder();
    // Writes the key in RSAKeyValue XML form, each field the base64 of BigInteger.toByteArray,
    // which can carry a leading zero byte for a positive value.
    String xml = "<RSAKeyValue><Modulus>" + b.encodeToString(k.getModulus().toByteArray()) + "</Modulus><Exponent>"
        + b.encodeToString(k.getPublicExponent().toByteArray()) + "</Exponent><P>" + b.encodeToString(k.getPrimeP().toByteArray())
        + "</P><Q>" + b.encodeToString(k.getPrimeQ().toByteArray()) + "</Q><DP>" + b.encodeToString(k.getPrimeExponentP().toByteArray())
        + "</DP><DQ>" + b.encodeToString(k.getPrimeExponentQ().toByteArray()) + "</DQ><InverseQ>"
        + b.encodeToString(k.getCrtCoefficient().toByteArray()) + "</InverseQ><D>" + b.encodeToString(k.getPrivateExponent().toByteArray())
        + "</D></RSAKeyValue>";
    Certificate fromXml = new Certificate(Certificate.cstXMLBlob, xml.getBytes(StandardCharsets.UTF_8), "", "*");
    assertTrue(fromXml.getPrivateKeyAvailable());
    // getPublicKey must equal the base64 of the X.509 SubjectPublicKeyInfo bytes that
    // PublicKey.getEncoded returns.
    assertEquals(b.encodeToString(kp.getPublic().getEncoded()), fromXml.getPublicKey());

    Path ssh = dir.resolve("id_rsa.pub");
    // An OpenSSH public key line with a trailing comment, read as a key file that has no private
    // part.
    Files.writeString(ssh, PublicKeyEntry.toString(kp.getPublic()) + " user@host\n");
    Certificate fromSsh = new Certificate(Certificate.cstSSHPublicKeyFile, ssh.toString(), "", "*");
    assertEquals(1024, fromSsh.getPublicKeyLength());
    assertFalse(fromSsh.getPrivateKeyAvailable());

    Certmgr cm = manager(Certmgr.cstPublicKeyBlob, "", "");
    // setCertStore with bytes replaces the store with a PEM public key text.
    cm.setCertStore(("-----BEGIN PUBLIC KEY-----\n" + b.encodeToString(kp.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n").getBytes(StandardCharsets.US_ASCII));
    cm.listKeys();
    assertEquals(1024, ((CertmgrKeyListEvent) events.get(0)).keyLen);
    // a key store holds no certificates
    assertEquals(281, assertThrows(TelbeNoException.class, () -> cm.createCertificate("CN=x", 1024)).getCode());

    // a wrong store password, the system stores and a missing selection give the component's errors
    Path store = dir.resolve("store.pfx");
    rootAndLeaf(store);
    Certmgr wrong = manager(Certmgr.cstPFXFile, store.toString(), "wrong");
    assertEquals(282, assertThrows(TelbeNoException.class, wrong::listStoreCertificates).getCode());
    // A manager left with its default store settings and no listener, which gives code 281 for
    // listing its certificates or its stores and code 285 for showing a chain.
    Certmgr user = LicenseGate.pass(new Certmgr());
    assertEquals(281, assertThrows(TelbeNoException.class, user::listStoreCertificates).getCode());
    assertEquals(281, assertThrows(TelbeNoException.class, user::listCertificateStores).getCode());
    assertEquals(285, assertThrows(TelbeNoException.class, user::showCertificateChain).getCode());
  }
}
