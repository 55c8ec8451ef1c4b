package SyveLin;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.math.BigInteger;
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
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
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
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * A certificate and, where its store holds one, its private key: one X.509 certificate from
 * encoded bytes (DER or PEM), or one entry of a store chosen by subject ("*" or "" takes the first
 * entry). Store types (telbeno.Certificate's cst* codes): PFX 2/3, JKS 4/5, PEM key 6/7, public
 * key 8/9 (PEM or DER), SSH public key 10/13, P7B 11/12, PPK 14/15, XML (RSAKeyValue) 16/17,
 * file/blob each; the store is a file name (as bytes) for the file types. The system stores
 * (0/1) are refused. The JDK, Bouncy Castle and the SSH library do the parsing.
 */
public class CertificateRecord implements Cloneable, java.io.Serializable {
	private int storeType = 0;
	private byte[] store = null;
	private String storePassword = "";
	private String subject = "";
	private byte[] selectEncoded = null;
	private String keyPassword = "";
	private String usage = "";
	private int usageFlags = 0;
	private String extendedKeyUsage = "";
	private String publicKeyAlgorithm = "";

	private X509Certificate cert = null;
	private PrivateKey key = null;
	private X509Certificate[] chain = null;
	private PublicKey publicKey = null;
	private String container = "";

	public CertificateRecord() {
	}

	/**
	 * Reads one encoded certificate (DER or PEM) from the named file.
	 */
	public CertificateRecord(String file) {
		try {
			setEncoded(Files.readAllBytes(Paths.get(file)));
		} catch (java.io.IOException ex) {
			throw new EccRuntimeException(ex, 280, "Cannot read certificate file: " + ex.getMessage());
		}
	}

	public CertificateRecord(byte[] encoded) {
		setEncoded(encoded);
	}

	public CertificateRecord(int storeType, String store, String storePassword, String subject) {
		this(storeType, OidUtil.toBytes(store, "UTF-8"), storePassword, subject);
	}

	/**
	 * Selects the entry of the store whose certificate has the given encoding.
	 */
	public CertificateRecord(int storeType, String store, String storePassword, byte[] encoded) {
		this(storeType, OidUtil.toBytes(store, "UTF-8"), storePassword, encoded);
	}

	public CertificateRecord(int storeType, byte[] store, String storePassword, String subject) {
		this.storeType = storeType;
		this.store = store;
		this.storePassword = storePassword;
		this.subject = subject;
		load();
	}

	public CertificateRecord(int storeType, byte[] store, String storePassword, byte[] encoded) {
		this.storeType = storeType;
		this.store = store;
		this.storePassword = storePassword;
		this.selectEncoded = encoded;
		load();
	}

	/** Whether the store of this type is a file name (else the store itself, a blob). */
	static boolean isFileType(int type) {
		return type == 2 || type == 4 || type == 6 || type == 8 || type == 11 || type == 13 || type == 14 || type == 16;
	}

	private void load() {
		cert = null;
		key = null;
		chain = null;
		publicKey = null;
		container = "";
		if (store == null)
			return;
		for (Object[] entry : readEntries(storeType, store, storePassword)) {
			if (!matches((String)entry[0], (X509Certificate)entry[1]))
				continue;
			setEntry(entry);
			return;
		}
		throw new EccRuntimeException(283, "No certificate matches the subject: " + subject);
	}

	private void setEntry(Object[] entry) {
		container = (String)entry[0];
		cert = (X509Certificate)entry[1];
		key = (PrivateKey)entry[2];
		publicKey = cert != null ? cert.getPublicKey() : (PublicKey)entry[4];
		if (key != null && cert != null) {
			java.security.cert.Certificate[] cc = entry[3] != null ? (java.security.cert.Certificate[])entry[3] : new java.security.cert.Certificate[] { cert };
			chain = new X509Certificate[cc.length];
			for (int i = 0; i < cc.length; i++)
				chain[i] = (X509Certificate)cc[i];
		}
	}

	/**
	 * Every entry of a store, in store order: one record for each certificate (with its key and
	 * chain where the store holds them) and for a key that has no certificate.
	 */
	public static List<CertificateRecord> loadAll(int storeType, byte[] store, String storePassword) {
		List<CertificateRecord> result = new ArrayList<CertificateRecord>();
		for (Object[] entry : readEntries(storeType, store, storePassword)) {
			CertificateRecord r = new CertificateRecord();
			r.storeType = storeType;
			r.store = store;
			r.storePassword = storePassword;
			r.selectEncoded = entry[1] != null ? encodedOf((X509Certificate)entry[1]) : null;
			r.setEntry(entry);
			result.add(r);
		}
		return result;
	}

	private static byte[] encodedOf(X509Certificate c) {
		try {
			return c.getEncoded();
		} catch (Exception ex) {
			return null;
		}
	}

	/** A record of a certificate with its key and chain (either may be null); for the engines. */
	public CertificateRecord(X509Certificate cert, PrivateKey key, X509Certificate[] chain, String container) {
		this.cert = cert;
		this.key = key;
		this.chain = key != null && chain == null ? new X509Certificate[] { cert } : chain;
		this.container = container == null ? "" : container;
		this.publicKey = cert != null ? cert.getPublicKey() : null;
	}

	/** Entries of the store as { alias, certificate, private key, chain, public key }. */
	private static List<Object[]> readEntries(int storeType, byte[] store, String storePassword) {
		if (storeType == 0 || storeType == 1)
			throw new EccRuntimeException(281, "The system certificate stores are not available on this platform.");
		char[] pw = storePassword == null ? new char[0] : storePassword.toCharArray();
		List<Object[]> entries = new ArrayList<Object[]>();
		try {
			byte[] data = isFileType(storeType) ? Files.readAllBytes(Paths.get(new String(store, StandardCharsets.UTF_8))) : store;
			if (storeType >= 2 && storeType <= 5) {
				KeyStore ks = KeyStore.getInstance(storeType <= 3 ? "PKCS12" : "JKS");
				ks.load(new ByteArrayInputStream(data), pw);
				for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
					String alias = e.nextElement();
					Key k = ks.isKeyEntry(alias) ? ks.getKey(alias, pw) : null;
					if (ks.getCertificate(alias) instanceof X509Certificate)
						entries.add(new Object[] { alias, ks.getCertificate(alias), k, ks.getCertificateChain(alias), null });
				}
			} else if (storeType >= 6 && storeType <= 9) {
				// PEM: certificates, a private key (going with the first certificate) and public keys;
				// a DER certificate or public key for the public key types
				PrivateKey pemKey = null;
				PublicKey pemPublic = null;
				if (data.length > 0 && data[0] == 0x30) {
					try {
						entries.add(new Object[] { "", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data)), null, null, null });
					} catch (java.security.cert.CertificateException ex) {
						pemPublic = new JcaPEMKeyConverter().getPublicKey(SubjectPublicKeyInfo.getInstance(data));
					}
				} else {
					PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.US_ASCII));
					for (Object o = parser.readObject(); o != null; o = parser.readObject()) {
						if (o instanceof X509CertificateHolder)
							entries.add(new Object[] { "", new JcaX509CertificateConverter().getCertificate((X509CertificateHolder)o), null, null, null });
						else if (o instanceof PEMKeyPair)
							pemKey = new JcaPEMKeyConverter().getKeyPair((PEMKeyPair)o).getPrivate();
						else if (o instanceof PEMEncryptedKeyPair)
							pemKey = new JcaPEMKeyConverter().getKeyPair(((PEMEncryptedKeyPair)o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pw))).getPrivate();
						else if (o instanceof PKCS8EncryptedPrivateKeyInfo)
							pemKey = new JcaPEMKeyConverter().getPrivateKey(((PKCS8EncryptedPrivateKeyInfo)o).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pw)));
						else if (o instanceof PrivateKeyInfo)
							pemKey = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo)o);
						else if (o instanceof SubjectPublicKeyInfo)
							pemPublic = new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo)o);
					}
				}
				if (!entries.isEmpty())
					entries.get(0)[2] = pemKey;
				else if (pemKey != null || pemPublic != null)
					entries.add(new Object[] { "", null, pemKey, null, pemPublic != null ? pemPublic : publicOf(pemKey) });
				else
					throw new java.io.IOException("no certificate or key found");
			} else if (storeType == 11 || storeType == 12) {
				for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)))
					entries.add(new Object[] { "", c, null, null, null });
			} else if (storeType == 10 || storeType == 13) {
				String line = new String(data, StandardCharsets.UTF_8).trim().split("\\r?\\n")[0].trim();
				entries.add(new Object[] { "", null, null, null, PublicKeyEntry.parsePublicKeyEntry(line).resolvePublicKey(null, null, PublicKeyEntryResolver.IGNORING) });
			} else if (storeType == 14 || storeType == 15) {
				for (KeyPair kp : PuttyKeyUtils.DEFAULT_INSTANCE.loadKeyPairs(null, NamedResource.ofName("key.ppk"), FilePasswordProvider.of(storePassword), new ByteArrayInputStream(data)))
					entries.add(new Object[] { "", null, kp.getPrivate(), null, kp.getPublic() });
			} else if (storeType == 16 || storeType == 17) {
				entries.add(readXmlKey(data));
			} else {
				throw new EccRuntimeException(281, "Unsupported certificate store type: " + storeType + ".");
			}
		} catch (EccRuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 282, "Cannot load certificate store: " + ex.getMessage());
		}
		return entries;
	}

	/** The public half of an RSA private key. */
	private static PublicKey publicOf(PrivateKey k) throws Exception {
		if (!(k instanceof RSAPrivateCrtKey))
			return null;
		RSAPrivateCrtKey r = (RSAPrivateCrtKey)k;
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(r.getModulus(), r.getPublicExponent()));
	}

	/** An RSAKeyValue document: Modulus and Exponent, and for a private key P, Q, DP, DQ, InverseQ and D. */
	private static Object[] readXmlKey(byte[] data) throws Exception {
		javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		org.w3c.dom.Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
		if (!root.getTagName().equals("RSAKeyValue"))
			throw new java.io.IOException("not an RSAKeyValue document");
		BigInteger[] v = new BigInteger[8];
		String[] names = { "Modulus", "Exponent", "D", "P", "Q", "DP", "DQ", "InverseQ" };
		for (int i = 0; i < names.length; i++) {
			org.w3c.dom.NodeList l = root.getElementsByTagName(names[i]);
			v[i] = l.getLength() == 0 ? null : new BigInteger(1, Base64.getMimeDecoder().decode(l.item(0).getTextContent().trim()));
		}
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PrivateKey k = v[2] == null ? null : kf.generatePrivate(new RSAPrivateCrtKeySpec(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]));
		return new Object[] { "", null, k, null, kf.generatePublic(new RSAPublicKeySpec(v[0], v[1])) };
	}

	private boolean matches(String alias, X509Certificate c) {
		if (selectEncoded != null) {
			try {
				return MessageDigest.isEqual(selectEncoded, c.getEncoded());
			} catch (Exception ex) {
				return false;
			}
		}
		if (OidUtil.isNullOrEmpty(subject) || subject.equals("*") || subject.equals(alias))
			return true;
		if (c == null)
			return false;
		String dn = c.getSubjectX500Principal().getName();
		return dn.equalsIgnoreCase(subject) || dn.toUpperCase().contains(subject.toUpperCase());
	}

	/** The parsed certificate, or null; for the engines. */
	public X509Certificate getX509Certificate() {
		return cert;
	}

	/** The private key, or null; for the engines. */
	public PrivateKey getKey() {
		return key;
	}

	/** The certificate chain that goes with the private key, or null; for the engines. */
	public X509Certificate[] getChain() {
		return chain;
	}

	public byte[] getEncoded() {
		return cert == null ? null : encodedOf(cert);
	}

	/**
	 * Takes one encoded certificate (DER or PEM); null or empty clears the record.
	 */
	public void setEncoded(byte[] encoded) {
		cert = null;
		key = null;
		chain = null;
		publicKey = null;
		if (encoded == null || encoded.length == 0)
			return;
		try {
			cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
			publicKey = cert.getPublicKey();
		} catch (Exception ex) {
			throw new EccRuntimeException(ex, 284, "Invalid certificate: " + ex.getMessage());
		}
	}

	public void setEncoded(byte[] encoded, int offset, int count) {
		setEncoded(OidUtil.copyRange(encoded, offset, count));
	}

	public String getEffectiveDate() {
		return cert == null ? "" : new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(cert.getNotBefore());
	}

	public String getExpirationDate() {
		return cert == null ? "" : new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(cert.getNotAfter());
	}

	public String getExtendedKeyUsage() {
		try {
			List<String> eku = cert == null ? null : cert.getExtendedKeyUsage();
			return eku == null ? extendedKeyUsage : String.join(",", eku);
		} catch (Exception ex) {
			return extendedKeyUsage;
		}
	}

	public void setExtendedKeyUsage(String value) {
		extendedKeyUsage = value;
	}

	/** MD5 thumbprint as colon-separated hex pairs. */
	public String getFingerprint() {
		return getThumbprintMD5().replaceAll("(..)(?!$)", "$1:");
	}

	public String getIssuer() {
		return cert == null ? "" : cert.getIssuerX500Principal().getName();
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String value) {
		keyPassword = value;
	}

	/** The private key, PKCS#8 DER in base64; empty when there is none or it cannot be exported. */
	public String getPrivateKey() {
		return key == null || key.getEncoded() == null ? "" : Base64.getEncoder().encodeToString(key.getEncoded());
	}

	public boolean getPrivateKeyAvailable() {
		return key != null;
	}

	/** The store entry (alias) that the certificate came from. */
	public String getPrivateKeyContainer() {
		return container;
	}

	/** The public key, SubjectPublicKeyInfo DER in base64. */
	public String getPublicKey() {
		return publicKey == null ? "" : Base64.getEncoder().encodeToString(publicKey.getEncoded());
	}

	/** The public key of the certificate, or of a store that holds only a key; for the engines. */
	public PublicKey getJcaPublicKey() {
		return publicKey;
	}

	/** The OID of the public key's algorithm. */
	public String getPublicKeyAlgorithm() {
		if (publicKey == null)
			return publicKeyAlgorithm;
		return SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()).getAlgorithm().getAlgorithm().getId();
	}

	public void setPublicKeyAlgorithm(String value) {
		publicKeyAlgorithm = value;
	}

	public int getPublicKeyLength() {
		PublicKey pub = publicKey;
		if (pub instanceof RSAKey)
			return ((RSAKey)pub).getModulus().bitLength();
		if (pub instanceof ECKey)
			return ((ECKey)pub).getParams().getCurve().getField().getFieldSize();
		if (pub instanceof DSAKey)
			return ((DSAKey)pub).getParams().getP().bitLength();
		return 0;
	}

	public String getSerialNumber() {
		return cert == null ? "" : cert.getSerialNumber().toString(16);
	}

	public String getSignatureAlgorithm() {
		return cert == null ? "" : cert.getSigAlgOID();
	}

	public byte[] getStore() {
		return store;
	}

	/** A new store is read at once, with the current type, password and subject. */
	public void setStore(byte[] value) {
		store = value;
		load();
	}

	public void setStore(byte[] value, int offset, int count) {
		setStore(OidUtil.copyRange(value, offset, count));
	}

	public String getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(String value) {
		storePassword = value;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int value) {
		storeType = value;
	}

	public String getSubject() {
		return cert == null ? subject : cert.getSubjectX500Principal().getName();
	}

	/** With a store set, selects that subject's entry from it. */
	public void setSubject(String value) {
		subject = value;
		selectEncoded = null;
		if (store != null)
			load();
	}

	public String getSubjectAltNames() {
		try {
			Collection<List<?>> names = cert == null ? null : cert.getSubjectAlternativeNames();
			if (names == null)
				return "";
			StringBuilder sb = new StringBuilder();
			for (List<?> name : names)
				sb.append(sb.length() > 0 ? ", " : "").append(name.get(1));
			return sb.toString();
		} catch (Exception ex) {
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

	private String thumbprint(String algorithm) {
		if (cert == null)
			return "";
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(cert.getEncoded()))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception ex) {
			return "";
		}
	}

	private static final String[] USAGE_NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
			"keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	/** The key usage names, comma-separated. */
	public String getUsage() {
		boolean[] ku = cert == null ? null : cert.getKeyUsage();
		if (ku == null)
			return usage;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ku.length && i < USAGE_NAMES.length; i++)
			if (ku[i])
				sb.append(sb.length() > 0 ? "," : "").append(USAGE_NAMES[i]);
		return sb.toString();
	}

	public void setUsage(String value) {
		usage = value;
	}

	/**
	 * The key usage bits as in the extension's bit string: digitalSignature 0x80 down to
	 * encipherOnly 0x01, and decipherOnly 0x8000.
	 */
	public int getUsageFlags() {
		boolean[] ku = cert == null ? null : cert.getKeyUsage();
		if (ku == null)
			return usageFlags;
		int flags = 0;
		for (int i = 0; i < ku.length && i < 8; i++)
			if (ku[i])
				flags |= 0x80 >> i;
		if (ku.length > 8 && ku[8])
			flags |= 0x8000;
		return flags;
	}

	public void setUsageFlags(int value) {
		usageFlags = value;
	}

	/** One extension of a certificate: its OID, its value (DER) and whether it is critical. */
	public static class Extension implements Cloneable {
		public String oid;
		public byte[] value;
		public boolean critical;

		public Extension(String oid, byte[] value, boolean critical) {
			this.oid = oid;
			this.value = value;
			this.critical = critical;
		}

		public Object clone() {
			return new Extension(oid, value != null ? value.clone() : null, critical);
		}
	}

	/** The certificate's extensions, critical ones first; empty without a certificate. */
	public List<Extension> getExtensions() {
		List<Extension> result = new ArrayList<Extension>();
		for (int pass = 0; cert != null && pass < 2; pass++) {
			java.util.Set<String> oids = pass == 0 ? cert.getCriticalExtensionOIDs() : cert.getNonCriticalExtensionOIDs();
			for (String oid : oids == null ? new java.util.HashSet<String>() : oids)
				result.add(new Extension(oid, org.bouncycastle.asn1.ASN1OctetString.getInstance(cert.getExtensionValue(oid)).getOctets(), pass == 0));
		}
		return result;
	}

	public String getVersion() {
		return cert == null ? "" : "X.509v" + cert.getVersion();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex);
		}
	}
}
