package SyveLin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EdDSAParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HexFormat;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.field.PolynomialExtensionField;
import org.junit.jupiter.api.Test;

class EccKeyTest {
	private static final byte[] MESSAGE = "message to sign".getBytes(StandardCharsets.UTF_8);
	private static final byte[] CHANGED = "message to sigN".getBytes(StandardCharsets.UTF_8);
	private static final String[] JDK_CURVES = { "secp256r1", "secp384r1", "secp521r1" };

	private static ECParameterSpec jdkParams(int curve) throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
		params.init(new ECGenParameterSpec(JDK_CURVES[curve]));
		return params.getParameterSpec(ECParameterSpec.class);
	}

	private static PublicKey jdkPublic(EccKeyData data) throws Exception {
		ECPoint w = new ECPoint(new BigInteger(1, data.publicX), new BigInteger(1, data.publicY));
		return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, jdkParams(data.curve)));
	}

	private static PrivateKey jdkPrivate(int curve, byte[] d) throws Exception {
		return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, d), jdkParams(curve)));
	}

	private static boolean jdkVerify(String alg, PublicKey key, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance(alg);
		verifier.initVerify(key);
		verifier.update(MESSAGE);
		return verifier.verify(signature);
	}

	@Test
	void ecdsaSignsAndVerifiesOnEachNistCurveAndTheJdkAgrees() throws Exception {
		for (int curve = 0; curve <= 2; curve++) {
			EccKey key = new EccKey();
			key.setCurveType(curve);
			EccKeyData data = key.exportKeyData(true);
			PublicKey jdkKey = jdkPublic(data);

			// raw r || s, the default
			byte[] raw = key.sign(MESSAGE);
			assertEquals(2 * EccKey.fieldSizeOf(curve), raw.length);
			assertTrue(key.verify(MESSAGE, raw));
			assertFalse(key.verify(CHANGED, raw));
			assertTrue(jdkVerify("SHA256withECDSAinP1363Format", jdkKey, raw));

			key.setRawFormat(false);
			byte[] der = key.sign(MESSAGE);
			assertTrue(key.verify(MESSAGE, der));
			assertTrue(jdkVerify("SHA256withECDSA", jdkKey, der));

			// a signature the JDK makes verifies here
			Signature signer = Signature.getInstance("SHA256withECDSA");
			signer.initSign(jdkPrivate(curve, data.privateKey));
			signer.update(MESSAGE);
			byte[] jdkSignature = signer.sign();
			assertTrue(key.verify(MESSAGE, jdkSignature));
			assertFalse(key.verify(CHANGED, jdkSignature));

			// exported and imported, the key signs as the original does
			EccKey imported = new EccKey();
			imported.importKeyData(data);
			assertTrue(key.verify(MESSAGE, imported.sign(MESSAGE)));
			EccKey publicOnly = new EccKey();
			publicOnly.importKeyData(key.exportKeyData(false));
			assertTrue(publicOnly.verify(MESSAGE, raw));
			assertThrows(EccException.class, () -> publicOnly.sign(MESSAGE));
		}
	}

	@Test
	void eddsaSignsAndVerifiesOnEd25519AndEd448AndTheJdkAgrees() throws Exception {
		String[] prefixes = { "302a300506032b6570032100", "3043300506032b6571033a00" };
		String[] names = { "Ed25519", "Ed448" };
		for (int i = 0; i < 2; i++) {
			EccKey key = new EccKey();
			key.setCurveType(3 + i);
			EccKeyData data = key.exportKeyData(true);
			assertEquals(EccKey.fieldSizeOf(3 + i), data.edPublicKey.length);
			PublicKey jdkKey = KeyFactory.getInstance(names[i]).generatePublic(new X509EncodedKeySpec(HexFormat.of().parseHex(prefixes[i] + HexFormat.of().formatHex(data.edPublicKey))));

			byte[] signature = key.sign(MESSAGE);
			assertTrue(key.verify(MESSAGE, signature));
			assertFalse(key.verify(CHANGED, signature));
			assertTrue(jdkVerify(names[i], jdkKey, signature));

			// EdDSA is deterministic: the imported key gives the same signature
			EccKey imported = new EccKey();
			imported.importEdKeyData(data);
			assertArrayEquals(signature, imported.sign(MESSAGE));

			key.setPrehash(true);
			byte[] prehashed = key.sign(MESSAGE);
			assertTrue(key.verify(MESSAGE, prehashed));
			assertFalse(key.verify(CHANGED, prehashed));
			Signature verifier = Signature.getInstance(names[i]);
			verifier.initVerify(jdkKey);
			verifier.setParameter(new EdDSAParameterSpec(true));
			verifier.update(MESSAGE);
			assertTrue(verifier.verify(prehashed));
		}
	}

	@Test
	void twoKeysAgreeOnOneSharedSecret() throws Exception {
		for (int curve = 0; curve <= 2; curve++) {
			EccKey alice = new EccKey();
			alice.setCurveType(curve);
			EccKey bob = new EccKey();
			bob.setCurveType(curve);
			EccKeyData aliceData = alice.exportKeyData(true);
			EccKeyData bobData = bob.exportKeyData(true);
			byte[] secret = EccKey.deriveSharedSecret(aliceData.privateKey, bob.exportKeyData(false), false);
			assertArrayEquals(secret, EccKey.deriveSharedSecret(bobData.privateKey, alice.exportKeyData(false), false));
			assertArrayEquals(jdkAgree(curve, aliceData.privateKey, bobData), secret);
		}

		// 273·G on P-521 has an x of 511 bits: the secret still takes the full 66 bytes
		EccKeyData base = new EccKeyData();
		base.curve = 2;
		base.publicX = CurveParams.P521.baseX;
		base.publicY = CurveParams.P521.baseY;
		byte[] d = BigInteger.valueOf(273).toByteArray();
		assertArrayEquals(jdkAgree(2, d, base), EccKey.deriveSharedSecret(d, base, false));

		EccKeyData offCurve = new EccKeyData();
		offCurve.curve = 0;
		offCurve.publicX = CurveParams.P256.baseX;
		offCurve.publicY = CurveParams.P256.baseX;
		assertThrows(EccException.class, () -> EccKey.deriveSharedSecret(d, offCurve, false));
	}

	private static byte[] jdkAgree(int curve, byte[] d, EccKeyData peer) throws Exception {
		KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
		agreement.init(jdkPrivate(curve, d));
		agreement.doPhase(jdkPublic(peer), true);
		return agreement.generateSecret();
	}

	@Test
	void binaryFieldCurveChecksKeysAndDerivesSecrets() throws Exception {
		X9ECParameters x9 = ECNamedCurveTable.getByName("sect163k1");
		BigInteger poly = BigInteger.ZERO;
		for (int e : ((PolynomialExtensionField) x9.getCurve().getField()).getMinimalPolynomial().getExponentsPresent())
			poly = poly.setBit(e);
		CurveParams params = new CurveParams();
		params.fieldType = 24578;
		params.prime = poly.toByteArray();
		params.coefA = x9.getCurve().getA().toBigInteger().toByteArray();
		params.coefB = x9.getCurve().getB().toBigInteger().toByteArray();
		params.baseX = x9.getG().getAffineXCoord().toBigInteger().toByteArray();
		params.baseY = x9.getG().getAffineYCoord().toBigInteger().toByteArray();
		params.order = x9.getN().toByteArray();
		params.cofactor = x9.getH().intValue();

		BigInteger d1 = new BigInteger("1234567890123456789012345678901234567890");
		BigInteger d2 = new BigInteger("987654321098765432109876543210");
		org.bouncycastle.math.ec.ECPoint q1 = x9.getG().multiply(d1).normalize();
		byte[] q1x = q1.getAffineXCoord().getEncoded();
		byte[] q1y = q1.getAffineYCoord().getEncoded();
		assertTrue(EccKey.isValidPublicKey(params, d1.toByteArray(), q1x, q1y));
		assertFalse(EccKey.isValidPublicKey(params, d2.toByteArray(), q1x, q1y));
		assertFalse(EccKey.isValidPublicKey(params, null, q1y, q1x));

		EccKeyData peer = new EccKeyData();
		peer.curveParams = params;
		peer.publicX = q1x;
		peer.publicY = q1y;
		byte[] expected = q1.multiply(d2).normalize().getAffineXCoord().getEncoded();
		assertArrayEquals(expected, EccKey.deriveSharedSecret(d2.toByteArray(), peer, false));
	}

	@Test
	void badKeyMaterialIsRefused() throws Exception {
		EccKeyData zero = new EccKeyData();
		zero.curve = 0;
		zero.publicX = new byte[32];
		zero.publicY = new byte[32];
		assertThrows(EccException.class, () -> new EccKey().importKeyData(zero));

		EccKeyData shortEd = new EccKeyData();
		shortEd.curve = 3;
		shortEd.edPublicKey = new byte[31];
		assertThrows(EccException.class, () -> new EccKey().importEdKeyData(shortEd));

		EccKey key = new EccKey();
		key.exportKeyData(false);
		// too short for r || s, and not DER
		assertFalse(key.verify(MESSAGE, new byte[32]));
		assertThrows(NullArgumentException.class, () -> key.signHash(null));
	}
}
