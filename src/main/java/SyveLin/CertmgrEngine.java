package SyveLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * The certificate manager engine (Certmgr). It holds the store (CertStoreType, CertStore as a
 * file name or a blob, CertStorePassword) and the selected certificate, lists, creates, issues,
 * imports, exports and deletes certificates, and makes, reads, signs and imports CSRs. The JDK and
 * Bouncy Castle do the crypto and the formats; CertificateRecord reads the stores. The stores that
 * hold certificates (PFX, JKS, PEM key, P7B) are written back after a change: a file store to its
 * file, a blob store to CertStore. The key-only stores (public key, SSH public key, PPK, XML) are
 * read only, and the system stores (user, machine) do not exist here.
 * <p>
 * Keys made by createKey and generateCSR live in the engine under their container name until
 * importSignedCSR stores them with their certificate. Created and issued certificates are RSA,
 * valid for one year, stored under their serial number (hex).
 */
public class CertmgrEngine implements java.io.Serializable {
	// trust status and info of a chain element (the values of the usual chain-trust flags)
	public static final int TRUST_NOT_TIME_VALID = 0x1;
	public static final int TRUST_NOT_SIGNATURE_VALID = 0x8;
	public static final int TRUST_UNTRUSTED_ROOT = 0x20;
	public static final int TRUST_PARTIAL_CHAIN = 0x10000;
	public static final int TRUST_INFO_NAME_MATCH_ISSUER = 0x4;
	public static final int TRUST_INFO_SELF_SIGNED = 0x8;

	/** Set by the component while it applies its defaults. */
	public boolean initializing;

	private final SnmpComponent component;
	private final Object lock;
	private boolean guiAvailable;

	private CertificateRecord cert;
	private byte[] certStore;
	private String certStorePassword = "";
	private int certStoreType;
	private final Map<String, KeyPair> keys = new LinkedHashMap<String, KeyPair>();
	private final SecureRandom random = new SecureRandom();

	public CertmgrEngine(SnmpComponent component, Object lock) {
		this.component = component;
		this.lock = lock;
	}

	public boolean shouldCheckGui() {
		return true;
	}

	public void setGuiAvailable(boolean guiAvailable) {
		this.guiAvailable = guiAvailable;
	}

	public String getCharset() {
		return "UTF-8";
	}

	/** Reports an error raised inside an event handler. */
	public void reportError(EccRuntimeException ex) {
		component.fireError(ex.getCode(), ex.getMessage());
	}

	// ---- properties ----

	public CertificateRecord getCert() { return cert; }
	public void setCert(CertificateRecord v) { cert = v; }

	/** The extensions of the selected certificate. */
	public List<CertificateRecord.Extension> getCertExtensions() {
		return cert == null ? new ArrayList<CertificateRecord.Extension>() : cert.getExtensions();
	}

	public byte[] getCertStore() { return certStore; }
	public void setCertStore(byte[] v) { certStore = v; }

	public String getCertStorePassword() { return certStorePassword; }
	public void setCertStorePassword(String v) { certStorePassword = v == null ? "" : v; }

	public int getCertStoreType() { return certStoreType; }

	public void setCertStoreType(int v) {
		if (v < 0 || v > 17)
			throw new EccRuntimeException(281, "Invalid certificate store type: " + v + ".");
		certStoreType = v;
	}

	/** No settings of its own: a name is refused. */
	public String config(String s) {
		if (s == null || s.length() == 0)
			return "";
		throw new EccRuntimeException(303, "Unknown configuration setting: " + s + ".");
	}

	public void reset() {
		synchronized (lock) {
			cert = null;
			certStore = "MY".getBytes(StandardCharsets.UTF_8);
			certStorePassword = "";
			certStoreType = 0;
			keys.clear();
		}
	}

	public void dispose() {
		synchronized (lock) {
			keys.clear();
		}
	}

	// ---- listings ----

	/** The system stores do not exist here. */
	public String listCertificateStores() {
		throw new EccRuntimeException(281, "The system certificate stores are not available on this platform.");
	}

	public String listMachineStores() {
		return listCertificateStores();
	}

	/** Fires CertList for each certificate of the store; returns their subjects, one a line. */
	public String listStoreCertificates() {
		StringBuilder sb = new StringBuilder();
		for (CertificateRecord r : entries()) {
			if (r.getX509Certificate() == null)
				continue;
			component.fireCertList(r.getEncoded(), r.getSubject(), r.getIssuer(), r.getSerialNumber(), r.getPrivateKeyAvailable());
			sb.append(r.getSubject()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Fires KeyList for each key made here and each private key (or key alone) of the store;
	 * returns their container names, one a line.
	 */
	public String listKeys() {
		StringBuilder sb = new StringBuilder();
		Map<String, KeyPair> snapshot;
		synchronized (lock) {
			snapshot = new LinkedHashMap<String, KeyPair>(keys);
		}
		for (Map.Entry<String, KeyPair> e : snapshot.entrySet())
			sb.append(fireKey(e.getKey(), e.getValue().getPublic()));
		if (certStoreType > 1)
			for (CertificateRecord r : entries())
				if (r.getPrivateKeyAvailable() || r.getX509Certificate() == null)
					sb.append(fireKey(r.getPrivateKeyContainer(), r.getJcaPublicKey()));
		return sb.toString();
	}

	private String fireKey(String container, PublicKey pub) {
		// RSA keys serve key exchange (1), the others signatures only (2)
		component.fireKeyList(container, pub instanceof RSAKey ? 1 : 2, pub == null ? "" : pub.getAlgorithm(), keyLength(pub));
		return container + "\r\n";
	}

	private static int keyLength(PublicKey pub) {
		if (pub instanceof RSAKey)
			return ((RSAKey)pub).getModulus().bitLength();
		if (pub instanceof ECKey)
			return ((ECKey)pub).getParams().getCurve().getField().getFieldSize();
		return 0;
	}

	/**
	 * Fires CertChain for each certificate from the selected one up to its root, with its trust
	 * status and info; returns their subjects, one a line. Issuers come from the chain stored with
	 * the certificate, else from the store; a root is trusted when the JDK's trust store holds it.
	 */
	public String showCertificateChain() {
		CertificateRecord sel = selected();
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		if (sel.getChain() != null && sel.getChain().length > 1)
			chain.addAll(Arrays.asList(sel.getChain()));
		else
			chain.add(sel.getX509Certificate());
		List<CertificateRecord> store = null;
		for (X509Certificate last = chain.get(chain.size() - 1); !isSelfSigned(last) && chain.size() < 16; last = chain.get(chain.size() - 1)) {
			if (store == null)
				store = certStoreType > 1 ? entries() : new ArrayList<CertificateRecord>();
			X509Certificate issuer = null;
			for (CertificateRecord r : store)
				if (r.getX509Certificate() != null && isIssuer(r.getX509Certificate(), last))
					issuer = r.getX509Certificate();
			if (issuer == null)
				break;
			chain.add(issuer);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chain.size(); i++) {
			X509Certificate c = chain.get(i);
			boolean last = i == chain.size() - 1;
			int status = 0, info = 0;
			try {
				c.checkValidity();
			} catch (Exception ex) {
				status |= TRUST_NOT_TIME_VALID;
			}
			if (!last && !isIssuer(chain.get(i + 1), c))
				status |= TRUST_NOT_SIGNATURE_VALID;
			if (!last)
				info |= TRUST_INFO_NAME_MATCH_ISSUER;
			if (last && isSelfSigned(c)) {
				info |= TRUST_INFO_SELF_SIGNED;
				if (!isTrustedRoot(c))
					status |= TRUST_UNTRUSTED_ROOT;
			} else if (last) {
				status |= TRUST_PARTIAL_CHAIN;
			}
			CertificateRecord r = new CertificateRecord(c, null, null, null);
			component.fireCertChain(r.getEncoded(), r.getSubject(), r.getIssuer(), r.getSerialNumber(), status, info);
			sb.append(r.getSubject()).append("\r\n");
		}
		return sb.toString();
	}

	private static boolean isIssuer(X509Certificate issuer, X509Certificate c) {
		if (!issuer.getSubjectX500Principal().equals(c.getIssuerX500Principal()))
			return false;
		try {
			c.verify(issuer.getPublicKey());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private static boolean isSelfSigned(X509Certificate c) {
		return isIssuer(c, c);
	}

	private static boolean isTrustedRoot(X509Certificate c) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);
			for (javax.net.ssl.TrustManager tm : tmf.getTrustManagers())
				if (tm instanceof X509TrustManager && Arrays.asList(((X509TrustManager)tm).getAcceptedIssuers()).contains(c))
					return true;
		} catch (Exception ex) {
		}
		return false;
	}

	// ---- keys and certificates ----

	/** Makes a new key pair under the container name. */
	public void createKey(String keyName) {
		synchronized (lock) {
			keys.put(keyName == null ? "" : keyName, newKeyPair(0));
		}
	}

	/** Deletes a key made here, or the store entry of that name. */
	public void deleteKey(String keyName) {
		synchronized (lock) {
			if (keys.remove(keyName) != null)
				return;
			List<CertificateRecord> store = entries();
			for (CertificateRecord r : store) {
				if (r.getPrivateKeyAvailable() && r.getPrivateKeyContainer().equalsIgnoreCase(keyName)) {
					store.remove(r);
					writeStore(store);
					return;
				}
			}
			throw new EccRuntimeException(283, "No such key: " + keyName + ".");
		}
	}

	/** A self-signed certificate with a new key of keyLength bits (0: 2048), added to the store and selected. */
	public void createCertificate(String subject, int keyLength) {
		synchronized (lock) {
			KeyPair kp = newKeyPair(keyLength);
			X509Certificate c = build(new JcaX509v3CertificateBuilder(name(subject), serial(), new Date(), days(365), name(subject), kp.getPublic()), true, kp.getPrivate());
			add(new CertificateRecord(c, kp.getPrivate(), null, c.getSerialNumber().toString(16)));
		}
	}

	/** A certificate with a new key, issued by the selected certificate, added to the store and selected. */
	public void issueCertificate(String subject, int keyLength) {
		synchronized (lock) {
			CertificateRecord issuer = selectedWithKey();
			KeyPair kp = newKeyPair(keyLength);
			X509Certificate c = build(new JcaX509v3CertificateBuilder(issuer.getX509Certificate(), serial(), new Date(), days(365), name(subject), kp.getPublic()), false, issuer.getKey());
			add(new CertificateRecord(c, kp.getPrivate(), chainOf(c, issuer), c.getSerialNumber().toString(16)));
		}
	}

	/** Removes the selected certificate from the store. */
	public void deleteCertificate() {
		synchronized (lock) {
			CertificateRecord sel = selected();
			List<CertificateRecord> store = entries();
			if (!store.removeIf(r -> Arrays.equals(r.getEncoded(), sel.getEncoded())))
				throw new EccRuntimeException(283, "The selected certificate is not in the store.");
			writeStore(store);
			cert = null;
		}
	}

	/** Writes the selected certificate, with its key and chain where it has them, as a PFX file. */
	public void exportCertificate(String fileName, String password) {
		CertificateRecord sel = selected();
		List<CertificateRecord> one = new ArrayList<CertificateRecord>();
		one.add(sel);
		writeFile(fileName, keyStore("PKCS12", one, password));
	}

	/**
	 * Imports the certificate chosen by subject ("*" or empty: the first) from a PFX, PEM (with or
	 * without its key), DER or P7B file into the store, and selects it.
	 */
	public void importCertificate(String fileName, String password, String subject) {
		synchronized (lock) {
			byte[] data = readFile(fileName);
			String text = new String(data, StandardCharsets.ISO_8859_1);
			int type = text.contains("PRIVATE KEY-----") ? 7 : isCertificates(data) ? 12 : 3;
			CertificateRecord r = new CertificateRecord(type, data, password, subject);
			if (r.getX509Certificate() == null)
				throw new EccRuntimeException(283, "The file holds no certificate.");
			add(new CertificateRecord(r.getX509Certificate(), r.getKey(), r.getChain(), r.getPrivateKeyContainer().length() > 0 ? r.getPrivateKeyContainer() : r.getSerialNumber()));
		}
	}

	/** Selects the certificate (PEM or DER) in the file. */
	public void readCertificate(String fileName) {
		cert = new CertificateRecord(fileName);
	}

	/** Writes the selected certificate to the file, PEM encoded. */
	public void saveCertificate(String fileName) {
		writeFile(fileName, pem(selected().getX509Certificate()).getBytes(StandardCharsets.US_ASCII));
	}

	// ---- CSRs ----

	/** A PEM CSR for the subject, signed by the key of that container name (made when missing). */
	public String generateCSR(String subject, String keyName) {
		synchronized (lock) {
			String name = keyName == null ? "" : keyName;
			KeyPair kp = keys.get(name);
			if (kp == null)
				keys.put(name, kp = newKeyPair(0));
			try {
				return pem(new JcaPKCS10CertificationRequestBuilder(name(subject), kp.getPublic()).build(new JcaContentSignerBuilder(signatureAlgorithm(kp.getPrivate())).build(kp.getPrivate())));
			} catch (EccRuntimeException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new EccRuntimeException(ex, 287, "Cannot make the CSR: " + ex.getMessage());
			}
		}
	}

	/** The subject, key and signature state of a CSR (PEM or base64), one a line. */
	public String readCSR(String csr) {
		JcaPKCS10CertificationRequest req = parseCSR(csr == null ? new byte[0] : csr.getBytes(StandardCharsets.ISO_8859_1));
		try {
			PublicKey pub = req.getPublicKey();
			return "Subject: " + new javax.security.auth.x500.X500Principal(req.getSubject().getEncoded()).getName() + "\r\nKey: " + pub.getAlgorithm() + " " + keyLength(pub) + "\r\nSignature: " + (verified(req) ? "valid" : "invalid") + "\r\n";
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 287, "Invalid CSR: " + ex.getMessage());
		}
	}

	/** Signs a CSR with the selected certificate's key; returns the certificate, PEM encoded. */
	public String signCSR(byte[] csr, int days) {
		CertificateRecord issuer = selectedWithKey();
		JcaPKCS10CertificationRequest req = parseCSR(csr);
		if (!verified(req))
			throw new EccRuntimeException(287, "The signature of the CSR is not valid.");
		try {
			return pem(build(new JcaX509v3CertificateBuilder(issuer.getX509Certificate(), serial(), new Date(), days(days), req.getSubject(), req.getPublicKey()), false, issuer.getKey()));
		} catch (EccRuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 287, "Cannot sign the CSR: " + ex.getMessage());
		}
	}

	/** Stores a signed CSR's certificate with its key from that container, and selects it. */
	public void importSignedCSR(byte[] signed, String keyName) {
		synchronized (lock) {
			X509Certificate c = new CertificateRecord(signed).getX509Certificate();
			String name = keyName == null ? "" : keyName;
			KeyPair kp = keys.get(name);
			if (kp == null)
				throw new EccRuntimeException(283, "No such key: " + name + ".");
			if (!kp.getPublic().equals(c.getPublicKey()))
				throw new EccRuntimeException(287, "The certificate does not match the key " + name + ".");
			add(new CertificateRecord(c, kp.getPrivate(), null, name));
			keys.remove(name);
		}
	}

	private JcaPKCS10CertificationRequest parseCSR(byte[] data) {
		try {
			String text = new String(data, StandardCharsets.ISO_8859_1).trim();
			if (text.startsWith("-----")) {
				Object o = new PEMParser(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.US_ASCII)).readObject();
				return new JcaPKCS10CertificationRequest((PKCS10CertificationRequest)o);
			}
			if (data.length > 0 && data[0] != 0x30)
				data = java.util.Base64.getMimeDecoder().decode(text);
			return new JcaPKCS10CertificationRequest(data);
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 287, "Invalid CSR: " + ex.getMessage());
		}
	}

	private static boolean verified(JcaPKCS10CertificationRequest req) {
		try {
			return req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getPublicKey()));
		} catch (Exception ex) {
			return false;
		}
	}

	// ---- helpers ----

	private CertificateRecord selected() {
		if (cert == null || cert.getX509Certificate() == null)
			throw new EccRuntimeException(285, "No certificate selected.");
		return cert;
	}

	private CertificateRecord selectedWithKey() {
		CertificateRecord sel = selected();
		if (sel.getKey() == null)
			throw new EccRuntimeException(286, "The selected certificate has no private key.");
		return sel;
	}

	private KeyPair newKeyPair(int bits) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(bits <= 0 ? 2048 : bits, random);
			return g.generateKeyPair();
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 287, "Cannot create the key: " + ex.getMessage());
		}
	}

	private static X500Name name(String dn) {
		try {
			// in the JDK's order: the first name of the text is the last of the encoding
			return X500Name.getInstance(new javax.security.auth.x500.X500Principal(dn == null ? "" : dn).getEncoded());
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 287, "Invalid subject: " + dn + ".");
		}
	}

	private BigInteger serial() {
		return new BigInteger(63, random).add(BigInteger.ONE);
	}

	private static Date days(int n) {
		return new Date(System.currentTimeMillis() + n * 86400000L);
	}

	private static String signatureAlgorithm(PrivateKey k) {
		String alg = k.getAlgorithm();
		if (alg.equals("EC"))
			return "SHA256withECDSA";
		if (alg.equals("DSA"))
			return "SHA256withDSA";
		return alg.startsWith("Ed") ? alg : "SHA256withRSA";
	}

	/** Signs the certificate: a CA when self-signed, else an end entity. */
	private static X509Certificate build(X509v3CertificateBuilder b, boolean ca, PrivateKey signer) {
		try {
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature : KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
			return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(signatureAlgorithm(signer)).build(signer)));
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 287, "Cannot make the certificate: " + ex.getMessage());
		}
	}

	private static X509Certificate[] chainOf(X509Certificate c, CertificateRecord issuer) {
		X509Certificate[] up = issuer.getChain() != null ? issuer.getChain() : new X509Certificate[] { issuer.getX509Certificate() };
		X509Certificate[] chain = new X509Certificate[up.length + 1];
		chain[0] = c;
		System.arraycopy(up, 0, chain, 1, up.length);
		return chain;
	}

	private static boolean isCertificates(byte[] data) {
		try {
			return !CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)).isEmpty();
		} catch (Exception ex) {
			return false;
		}
	}

	private static String pem(Object o) {
		try {
			StringWriter w = new StringWriter();
			JcaPEMWriter pw = new JcaPEMWriter(w);
			pw.writeObject(o);
			pw.close();
			return w.toString();
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 288, "Cannot encode: " + ex.getMessage());
		}
	}

	private static byte[] readFile(String fileName) {
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 280, "Cannot read the file " + fileName + ": " + ex.getMessage());
		}
	}

	private static void writeFile(String fileName, byte[] data) {
		try {
			Files.write(Paths.get(fileName), data);
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 288, "Cannot write the file " + fileName + ": " + ex.getMessage());
		}
	}

	// ---- the store ----

	/** The entries of the store; a store file that does not exist yet, or an empty blob, is empty. */
	private List<CertificateRecord> entries() {
		if (certStoreType > 1) {
			if (certStore == null || certStore.length == 0)
				return new ArrayList<CertificateRecord>();
			if (CertificateRecord.isFileType(certStoreType) && !Files.exists(Paths.get(new String(certStore, StandardCharsets.UTF_8))))
				return new ArrayList<CertificateRecord>();
		}
		return CertificateRecord.loadAll(certStoreType, certStore, certStorePassword);
	}

	/** Adds the record to the store (in place of an entry with the same certificate) and selects it. */
	private void add(CertificateRecord r) {
		List<CertificateRecord> store = entries();
		store.removeIf(e -> Arrays.equals(e.getEncoded(), r.getEncoded()));
		store.add(r);
		writeStore(store);
		cert = r;
	}

	private void writeStore(List<CertificateRecord> store) {
		byte[] data;
		switch (certStoreType) {
		case 2: case 3:
			data = keyStore("PKCS12", store, certStorePassword);
			break;
		case 4: case 5:
			data = keyStore("JKS", store, certStorePassword);
			break;
		case 6: case 7: {
			// the key goes with the first certificate
			StringBuilder sb = new StringBuilder();
			PrivateKey key = null;
			for (CertificateRecord r : store) {
				if (r.getX509Certificate() == null)
					continue;
				if (key == null && r.getKey() != null) {
					key = r.getKey();
					sb.insert(0, pem(r.getX509Certificate()));
				} else {
					sb.append(pem(r.getX509Certificate()));
				}
			}
			if (key != null)
				sb.append(pem(key));
			data = sb.toString().getBytes(StandardCharsets.US_ASCII);
			break;
		}
		case 11: case 12:
			try {
				List<X509Certificate> certs = new ArrayList<X509Certificate>();
				for (CertificateRecord r : store)
					certs.add(r.getX509Certificate());
				data = CertificateFactory.getInstance("X.509").generateCertPath(certs).getEncoded("PKCS7");
			} catch (Exception ex) {
				throw new EccRuntimeException(ex, 288, "Cannot write the store: " + ex.getMessage());
			}
			break;
		default:
			throw new EccRuntimeException(281, "This certificate store type cannot hold certificates: " + certStoreType + ".");
		}
		if (CertificateRecord.isFileType(certStoreType))
			writeFile(new String(certStore, StandardCharsets.UTF_8), data);
		else
			certStore = data;
	}

	private static byte[] keyStore(String type, List<CertificateRecord> store, String password) {
		try {
			char[] pw = password == null ? new char[0] : password.toCharArray();
			KeyStore ks = KeyStore.getInstance(type);
			ks.load(null, pw);
			for (CertificateRecord r : store) {
				String alias = r.getPrivateKeyContainer().length() > 0 ? r.getPrivateKeyContainer() : r.getSerialNumber();
				if (r.getKey() != null)
					ks.setKeyEntry(alias, r.getKey(), pw, r.getChain());
				else
					ks.setCertificateEntry(alias, r.getX509Certificate());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ks.store(out, pw);
			return out.toByteArray();
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 288, "Cannot write the store: " + ex.getMessage());
		}
	}
}
