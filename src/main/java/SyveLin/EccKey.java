/*
 * Holds an elliptic-curve key and signs, verifies and derives shared secrets with it: curve ids 0
 * to 2 keep a scalar and affine public coordinates and use ECDSA-style arithmetic, while ids 3 and
 * 4 keep encoded Edwards public and secret byte arrays handled by EdwardsOps. Key state arrives
 * through importKeyData or is created lazily by exportKeyData when no public point is held yet.
 * sign and verify hash the data with Digest and pass the hash to signEcc or verifyEcc, or send
 * Edwards keys to signEdDsa and verifyEdDsa. The arithmetic paths load CurveParams constants into
 * BigNat values, pick prime or binary point operations from EcPointOps by curveParams.fieldType,
 * and write results back as fixed-width byte arrays. Static helpers map between curve ids,
 * identifier strings, coordinate sizes and uncompressed point encodings.
 */
package SyveLin;

import java.math.BigInteger;

/**
 * Represents a public or public/private Elliptic Curve Cryptography key.
 * 
 */
public class EccKey extends KeyBase {
	public static String HASH_NAME = "HASH";

	public static String HMAC_NAME = "HMAC";

	public static String TLS_PRF_NAME = "TLS_PRF";

	public static String CONCAT_NAME = "SP800_56A_CONCAT";

	/**
	 * NIST curve P-256.
	 */
	public static int ALG_0 = 0;

	/**
	 * NIST curve P-384.
	 */
	public static int ALG_1 = 1;

	/**
	 * NIST curve P-521.
	 */
	public static int ALG_2 = 2;

	/**
	 * Ed25519 (EdDSA) curve.
	 */
	public static int ALG_3 = 3;

	/**
	 * Ed448 (EdDSA) curve.
	 */
	public static int ALG_4 = 4;

	public static int ALG_5 = 5;

	public static int ALG_8 = 8;

	public static int ALG_9 = 9;

	public static int ALG_10 = 10;

	public static int ALG_11 = 11;

	public static int ALG_12 = 12;

	private static String CNG_P256_NAME = "ECDSA_P256";
	private static String CNG_P384_NAME = "ECDSA_P384";
	private static String CNG_P521_NAME = "ECDSA_P521";
	private static String PROVIDER_NAME = "Microsoft Software Key Storage Provider";
	private static int providerVersion = 2;
	private static byte[] emptyBytes = new byte[0];

	/**
	 * Returns the same CurveParams.P256, P384 or P521 object for ids 0, 1 and 2, and null for
	 * every other id, including the Edwards ids 3 and 4, so callers must handle null before
	 * reading any parameter.
	 */
	public static CurveParams curveParamsFor(int curve) {
		if (curve == 0) {
			return CurveParams.P256;
		} else if (curve == 1) {
			return CurveParams.P384;
		} else if (curve == 2) {
			return CurveParams.P521;
		} else {
			return null;
		}
	}

	/**
	 * Identifies a curve by value rather than by reference: all six parameters (prime, a, b, base
	 * x, base y, order) must match one known curve numerically through bytesEqual, otherwise -1 is
	 * returned. A parameter set that agrees on five fields but has a different base point still
	 * gives -1.
	 */
	public static int curveIdOf(CurveParams curveParams) {
		if (bytesEqual(curveParams.prime, CurveParams.P256.prime) && bytesEqual(curveParams.coefA, CurveParams.P256.coefA) && bytesEqual(curveParams.coefB, CurveParams.P256.coefB) && bytesEqual(curveParams.baseX, CurveParams.P256.baseX) && bytesEqual(curveParams.baseY, CurveParams.P256.baseY) && bytesEqual(curveParams.order, CurveParams.P256.order)) {
			return 0;
		} else if (bytesEqual(curveParams.prime, CurveParams.P384.prime) && bytesEqual(curveParams.coefA, CurveParams.P384.coefA) && bytesEqual(curveParams.coefB, CurveParams.P384.coefB) && bytesEqual(curveParams.baseX, CurveParams.P384.baseX) && bytesEqual(curveParams.baseY, CurveParams.P384.baseY) && bytesEqual(curveParams.order, CurveParams.P384.order)) {
			return 1;
		} else if (bytesEqual(curveParams.prime, CurveParams.P521.prime) && bytesEqual(curveParams.coefA, CurveParams.P521.coefA) && bytesEqual(curveParams.coefB, CurveParams.P521.coefB) && bytesEqual(curveParams.baseX, CurveParams.P521.baseX) && bytesEqual(curveParams.baseY, CurveParams.P521.baseY) && bytesEqual(curveParams.order, CurveParams.P521.order)) {
			return 2;
		}
		return -1;
	}

	/**
	 * The same array reference, including two nulls, counts as equal, and exactly one null does
	 * not. Otherwise ByteUtil.stripLeadingZero is applied to each side before BigNatUtil.areEqual
	 * compares them, so an encoding such as {0x00, 0x05} can match {0x05}.
	 */
	private static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
		if (bytes1 == bytes2) {
			return true;
		}

		if ((bytes1 == null) || (bytes2 == null)) {
			return false;
		}

		byte[] bn1 = ByteUtil.stripLeadingZero(bytes1);
		byte[] bn2 = ByteUtil.stripLeadingZero(bytes2);
		return BigNatUtil.areEqual(bn1, bn2);
	}

	/**
	 * Inverse of oidOf for ids 0 to 4; matching goes through OidUtil.isEqual rather than
	 * String.equals, and any identifier not listed gives -1.
	 */
	public static int curveIdFromOid(String algorithmId) {
		if (OidUtil.isEqual(algorithmId, "1.2.840.10045.3.1.7")) {
			return 0;
		} else if (OidUtil.isEqual(algorithmId, "1.3.132.0.34")) {
			return 1;
		} else if (OidUtil.isEqual(algorithmId, "1.3.132.0.35")) {
			return 2;
		} else if (OidUtil.isEqual(algorithmId, "1.3.6.1.4.1.11591.15.1")) {
			return 3;
		} else if (OidUtil.isEqual(algorithmId, "1.3.6.1.4.1.11591.15.2")) {
			return 4;
		}

		return -1;
	}

	/**
	 * Ids outside 0 to 4 give the empty string, not null, so callers must test the length of the
	 * result rather than compare it with null.
	 */
	public static String oidOf(int curve) {
		if (curve == 0) {
			return "1.2.840.10045.3.1.7";
		} else if (curve == 1) {
			return "1.3.132.0.34";
		} else if (curve == 2) {
			return "1.3.132.0.35";
		} else if (curve == 3) {
			return "1.3.6.1.4.1.11591.15.1";
		} else if (curve == 4) {
			return "1.3.6.1.4.1.11591.15.2";
		}

		return "";
	}

	/**
	 * Byte length of one coordinate or Edwards key per curve id, with bits rounded up to whole
	 * bytes: id 2 gives (521 + 7) / 8 = 66. Ids 3 and 4 give 32 and 57, the Edwards key lengths
	 * that importEdKeyData and signEdDsa test for. Unknown ids give -1.
	 */
	public static int fieldSizeOf(int curve) {
		if (curve == 0) {
			return 32;
		} else if (curve == 1) {
			return 48;
		} else if (curve == 2) {
			return 66;
		} else if (curve == 3) {
			return 32;
		} else if (curve == 4) {
			return 57;
		}

		return -1;
	}

	/**
	 * Builds the uncompressed form as a 0x04 marker, then x, then y, so two 32-byte coordinates
	 * give 65 bytes. Coordinates are copied as given with no padding, and decodePoint splits the
	 * body in half, so x and y must have equal length for a round trip.
	 */
	public static byte[] encodePoint(boolean compressed, byte[] eccX, byte[] eccY) {
		byte[] point = new byte[eccX.length + eccY.length + 1];
		if (compressed)
			throw new EccRuntimeException("Unsupported compressed point.");

		point[0] = 0x04;
		System.arraycopy(eccX, 0, point, 1, eccX.length);
		System.arraycopy(eccY, 0, point, 1 + eccX.length, eccY.length);
		return point;
	}

	/**
	 * Accepts at most one leading zero byte before the 0x04 marker, and any other marker throws.
	 * Each coordinate gets (point.length - 1) / 2 bytes, so a 65-byte point yields 32 bytes each;
	 * eccX and eccY must be preallocated by the caller with at least that many bytes.
	 */
	public static void decodePoint(byte[] point, byte[] eccX, byte[] eccY) {
		int numPadding = 0;
		if (point[numPadding] == 0)
			numPadding++;

		if (point[numPadding] == 0x04) {
			int length = (point.length - 1) / 2;
			System.arraycopy(point, numPadding + 1, eccX, 0, length);
			System.arraycopy(point, numPadding + 1 + length, eccY, 0, length);
		} else
			throw new EccRuntimeException("Unsupported compressed point.");
	}

	/**
	 * Scalar and affine public coordinates for curve ids 0 to 2; exportKeyData reads a null
	 * publicKeyX as meaning no key is held yet and generates a pair.
	 */
	private byte[] privateKey = null;
	private byte[] publicKeyX = null;
	private byte[] publicKeyY = null;
	/**
	 * Curve id: 3 and 4 select the Edwards paths through isEdCurve, any other value the ECDSA
	 * paths; the constructor sets it to 0.
	 */
	private int curveType;
	/**
	 * Taken from imported or generated key data or created by ensureCurveParams, and re-targeted
	 * there whenever it no longer matches curveType.
	 */
	private CurveParams curveParams = null;
	private boolean useCng;
	/**
	 * When true, signEcc returns r followed by s at order width instead of
	 * ByteUtil.encodeSignature output, and it also picks bit truncation of the hash in signEcc.
	 */
	private boolean rawFormat = true;
	/**
	 * When true, validateCurveParams also checks the stored scalar and public point, and
	 * importEdKeyData passes the flag on to EdwardsOps.isValidKey.
	 */
	private boolean validateKeys = false;
	/**
	 * With rawFormat off in signEcc, or with a signature that did not decode in verifyEcc, this
	 * flag chooses reduction of the hash modulo the order over bit truncation.
	 */
	private boolean hashMessage = false;
	private int cngKeyUsage = 0;
	private int cngKeySpec = 0;
	private int cngExportPolicy = 0;
	private int cngKeyVersion = 2;
	private int cngKeyFlags = 0;
	private boolean keyLoaded = false;
	private boolean keyGenerated = false;
	private int cngKeyHandle = 0;
	/**
	 * Edwards key bytes, 32 long for id 3 and 57 for id 4; exportEdKeyData derives or generates
	 * whichever is missing.
	 */
	private byte[] edSecret = null;
	private byte[] edPublic = null;
	/**
	 * Selects the Ph variants in EdwardsOps and makes signHash and verifyHash send their input to
	 * the Edwards methods when the key is an Edwards key.
	 */
	private boolean prehash = false;
	/**
	 * Edwards context bytes; a null or zero-length context makes the Ed25519 paths use the plain
	 * variant instead of the Ctx one.
	 */
	private byte[] context = emptyBytes;

	/**
	 * Starts on curve id 0 with in-process arithmetic; no key material exists until importKeyData
	 * or exportKeyData runs.
	 */
	public EccKey() {
		curveType = 0;
		useCng = false;
	}

	/**
	 * When true, the ECDSA paths call the platform methods instead of signEcc and verifyEcc, and
	 * signEdDsa and verifyEdDsa throw.
	 */
	public void setUseCng(boolean useCng) {
		this.useCng = useCng;
	}

	public void setRawFormat(boolean rawFormat) {
		this.rawFormat = rawFormat;
	}

	/**
	 * Changes only the id; key arrays stay as they are, and ensureCurveParams re-targets
	 * curveParams on the next ECDSA operation.
	 */
	public void setCurveType(int curveType) {
		this.curveType = curveType;
	}

	public void setPrehash(boolean prehash) {
		this.prehash = prehash;
	}

	/**
	 * Edwards ids are delegated entirely to exportEdKeyData. For other ids, the first export on an
	 * object with no public point generates and keeps a new pair, so later exports return that
	 * same key. The result shares the internal arrays, carries no curveParams, and holds the
	 * private scalar only when includePrivateParams is true.
	 */
	public EccKeyData exportKeyData(boolean includePrivateParams) throws EccException {
		if ((curveType == 3) || (curveType == 4)) {
			return exportEdKeyData(includePrivateParams);
		}

		if (publicKeyX == null) {
			if (useCng) {
				generateKeyPlatform();
			} else {
				EccKeyData keyData = new EccKeyData();
				keyData.curve = curveType;
				// generateKeyPair fills curveParams, the scalar and both coordinates into this
				// temporary keyData, and they are then adopted as this key's state.
				generateKeyPair(keyData);
				publicKeyX = keyData.publicX;
				publicKeyY = keyData.publicY;
				privateKey = keyData.privateKey;
				curveParams = keyData.curveParams;
			}
		}

		EccKeyData keyData = new EccKeyData();
		keyData.curve = curveType;
		keyData.publicX = publicKeyX;
		keyData.publicY = publicKeyY;
		if (includePrivateParams) {
			keyData.privateKey = privateKey;
		}

		return keyData;
	}

	/**
	 * Edwards ids go to importEdKeyData. Otherwise a missing coordinate is rejected, and so is one
	 * whose BigInteger intValue is zero; intValue keeps only the low 32 bits, so a coordinate
	 * whose last four bytes are zero is rejected as well. Arrays are copied, so later changes to
	 * keyData do not reach this key, and a null private key leaves any scalar already held in
	 * place.
	 */
	public void importKeyData(EccKeyData keyData) throws EccException {
		if ((keyData.curve == 3) || (keyData.curve == 4)) {
			importEdKeyData(keyData);
			return;
		}

		if ((keyData.publicX == null) || (new BigInteger(1, keyData.publicX).intValue() == 0) || (keyData.publicY == null) || (new BigInteger(1, keyData.publicY).intValue() == 0))
			throw new EccException("Specified ECC parameters are invalid.");

		publicKeyX = new byte[keyData.publicX.length];
		System.arraycopy(keyData.publicX, 0, publicKeyX, 0, publicKeyX.length);
		publicKeyY = new byte[keyData.publicY.length];
		System.arraycopy(keyData.publicY, 0, publicKeyY, 0, publicKeyY.length);
		if (keyData.privateKey != null) {
			privateKey = new byte[keyData.privateKey.length];
			System.arraycopy(keyData.privateKey, 0, privateKey, 0, privateKey.length);
		}

		curveType = keyData.curve;
		curveParams = keyData.curveParams;
	}

	/**
	 * Fills in missing Edwards material: a held secret gets its public key derived, and an object
	 * with neither gets a new pair of 32 bytes for id 3 or 57 bytes for id 4. A public key alone
	 * is returned unchanged, and the secret is included only when includePrivateParams is true.
	 * The returned data shares these arrays.
	 */
	public EccKeyData exportEdKeyData(boolean includePrivateParams) throws EccException {
		if ((curveType != 3) && (curveType != 4))
			throw new EccException("Invalid Curve.");

		// True for id 3, which selects the 32-byte Ed25519 generator below; id 4 takes the 57-byte
		// Ed448 branch.
		Boolean p256Curve = curveType == 3;
		if ((edPublic == null) && (edSecret != null))
			edPublic = EdwardsOps.derivePublicKey(edSecret);
		else if ((edPublic == null) && (edSecret == null)) {
			if (p256Curve) {
				edPublic = new byte[32];
				edSecret = new byte[32];
				EdwardsOps.generateEd25519(edPublic, edSecret);
			} else {
				edPublic = new byte[57];
				edSecret = new byte[57];
				EdwardsOps.generateEd448(edPublic, edSecret);
			}
		}

		EccKeyData keyData = new EccKeyData();
		keyData.curve = curveType;
		keyData.edPublicKey = edPublic;
		if (includePrivateParams)
			keyData.edSecretKey = edSecret;
		return keyData;
	}

	/**
	 * Validation runs before anything is stored, so a rejected key leaves the old state intact. A
	 * secret with no public key gets the public key derived, then the curve id is inferred from
	 * the public key length: 32 gives 3 and any other length gives 4. Arrays are kept by
	 * reference, not copied.
	 */
	public void importEdKeyData(EccKeyData keyData) throws EccException {
		if (!EdwardsOps.isValidKey(keyData.edPublicKey, keyData.edSecretKey, validateKeys))
			throw new EccException("Specified EdDSA parameters are invalid.");

		edSecret = keyData.edSecretKey;
		edPublic = keyData.edPublicKey;
		if ((edSecret != null) && (edPublic == null))
			edPublic = EdwardsOps.derivePublicKey(edSecret);

		curveType = edPublic.length == 32 ? 3 : 4;
	}

	/**
	 * ECDSA keys hash the whole message with Digest and sign the digest through signHash; Edwards
	 * keys hand the raw message to signEdDsa, which passes it to EdwardsOps.
	 */
	public byte[] sign(byte[] rgbdata) throws EccException {
		if (isEdCurve()) {
			return signEdDsa(rgbdata);
		}

		Digest digest = new Digest();
		byte[] rgbHash = digest.computeHash(rgbdata);
		return signHash(rgbHash);
	}

	/**
	 * Must hash the same way as sign, so a signature from sign checks out here or through
	 * verifyHash given the same Digest output.
	 */
	public boolean verify(byte[] rgbdata, byte[] rgbSignature) throws EccException {
		if (isEdCurve()) {
			return verifyEdDsa(rgbdata, rgbSignature);
		}

		Digest digest = new Digest();
		byte[] rgbHash = digest.computeHash(rgbdata);
		return verifyHash(rgbHash, rgbSignature);
	}

	/**
	 * With prehash on an Edwards key the input goes straight to signEdDsa and its Ph variant.
	 * Otherwise the checks run in order (null hash, missing public coordinates, missing scalar),
	 * and each throws before any arithmetic.
	 */
	public byte[] signHash(byte[] rgbHash) throws EccException {
		if (prehash && isEdCurve()) {
			return signEdDsa(rgbHash);
		}

		if (rgbHash == null)
			throw new NullArgumentException("rgbHash");
		if ((publicKeyX == null) || (publicKeyY == null))
			throw new EccException("ECC parameters not set.");
		if (privateKey == null)
			throw new EccException("Cannot sign without a private key.");
		if (useCng)
			return signHashPlatform(rgbHash);
		return signEcc(rgbHash);
	}

	/**
	 * Same routing as signHash, but only the public point is required; null hash or signature
	 * throw, while a bad signature yields false from verifyEcc.
	 */
	public boolean verifyHash(byte[] rgbHash, byte[] rgbSignature) throws EccException {
		if (prehash && isEdCurve()) {
			return verifyEdDsa(rgbHash, rgbSignature);
		}

		if (rgbHash == null)
			throw new NullArgumentException("rgbHash");
		if (rgbSignature == null)
			throw new NullArgumentException("rgbSignature");
		if ((publicKeyX == null) || (publicKeyY == null))
			throw new EccException("ECC parameters not set.");
		if (useCng)
			return verifyHashPlatform(rgbHash, rgbSignature);
		return verifyEcc(rgbHash, rgbSignature);
	}

	/**
	 * Left-pads a shorter array with zero bytes to exactly sz, so {0x01, 0x02} with sz 4 becomes
	 * {0, 0, 1, 2}. A longer array loses leading zero bytes only while it starts with zero and
	 * stays over sz, and one with a non-zero first byte comes back unchanged. Null or exact-length
	 * input is returned as the same reference.
	 */
	public static byte[] padToSize(byte[] input, int sz) {
		byte[] output = input;
		if (input == null || input.length == sz) {
			return output;
		}

		if (input.length < sz) {
			BigNatUtil bna = new BigNatUtil();
			while (bna.size() + input.length < sz) {
				bna.appendByte((byte) 0);
			}
			bna.appendBytes(input);
			return bna.toByteArray();
		}

		while (output.length > 0 && output[0] == 0 && output.length > sz) {
			output = ByteUtil.stripLeadingZero(output);
		}

		return output;
	}

	private byte[] signHashPlatform(byte[] rgbHash) {
		throw new EccRuntimeException(702, "Not implemented.");
	}

	private boolean verifyHashPlatform(byte[] rgbHash, byte[] rgbSignature) {
		rgbSignature = convertSignatureFormat(rgbSignature, curveType);

		throw new EccRuntimeException(702, "Not implemented.");
	}

	private void generateKeyPlatform() throws EccException {
		throw new EccRuntimeException(702, "Not implemented.");
	}

	/**
	 * Creates curveParams on first use and re-targets it when curveType has changed. Re-targeting
	 * mutates the object in place, and that object may be the one shared with the EccKeyData it
	 * was imported from.
	 */
	private void ensureCurveParams() throws EccException {
		if (curveParams == null) {
			curveParams = new CurveParams();
		}

		if (curveParams.getCurve() != curveType) {
			curveParams.setCurve(curveType);
		}
	}

	/**
	 * Throws before any arithmetic when parameters are absent or fail CurveParams.isValid. The key
	 * check runs only when validateKeys is set; it checks the public point, and also the scalar
	 * when one is held, through isValidPublicKey.
	 */
	private void validateCurveParams() throws EccException {
		if ((curveParams == null) || !curveParams.isValid()) {
			throw new EccException("Invalid curve parameters");
		}

		if (validateKeys && !isValidPublicKey(curveParams, privateKey, publicKeyX, publicKeyY)) {
			throw new EccException("The key is invalid");
		}
	}

	/**
	 * Works only on the passed keyData: parameters come from keyData.curveParams, which is created
	 * or re-targeted the same way as in ensureCurveParams, and the new scalar and coordinates are
	 * written back as fixed-width arrays.
	 */
	private static void generateKeyPair(EccKeyData keyData) throws EccException {
		if (keyData.curveParams == null) {
			keyData.curveParams = new CurveParams();
		}

		CurveParams curveParams = keyData.curveParams;
		if (curveParams.getCurve() != keyData.curve) {
			curveParams.setCurve(keyData.curve);
		}

		BigNat baseX = new BigNat();
		BigNat baseY = new BigNat();
		BigNat coefA = new BigNat();
		BigNat coefB = new BigNat();
		BigNat order = new BigNat();
		BigNat prime = new BigNat();
		BigNat privateKey = new BigNat();
		BigNat publicX = new BigNat();
		BigNat publicY = new BigNat();
		BigNat random = new BigNat();

		BigNat.fromBytes(curveParams.prime, 0, curveParams.prime.length, prime);
		BigNat.fromBytes(curveParams.order, 0, curveParams.order.length, order);

		CurveParams.toFieldElement(curveParams.baseX, prime, baseX);
		CurveParams.toFieldElement(curveParams.baseY, prime, baseY);
		CurveParams.toFieldElement(curveParams.coefA, prime, coefA);
		CurveParams.toFieldElement(curveParams.coefB, prime, coefB);

		// pick a random non-zero private key below the curve order
		do {
			// The draw has as many words as the order, and the reduction puts it below the order;
			// a zero result is drawn again.
			BigNat.random(random, order.wordCount);
			BigNat.mod(random, order, privateKey);
		} while (BigNat.isZero(privateKey));

		// Widths round bits up to whole bytes, so a 256-bit order gives (256 + 7) >>> 3 = 32
		// bytes.
		int orderBytes = CurveParams.bitLength(curveParams.order) + 7 >>> 3;
		int coordBytes;
		if (curveParams.fieldType == 24577) {
			coordBytes = CurveParams.bitLength(curveParams.prime) + 7 >>> 3;
			EcPointOps.multiplyPrime(baseX, baseY, prime, coefA, privateKey, curveParams.fieldParam, publicX, publicY);
		} else if (curveParams.fieldType == 24578) {
			// One bit fewer is counted here than in the prime branch, so a 257-bit value gives
			// (257 + 6) >>> 3 = 32 bytes rather than 33.
			coordBytes = CurveParams.bitLength(curveParams.prime) + 7 - 1 >>> 3;
			EcPointOps.multiplyBinary(baseX, baseY, coefA, coefB, prime, privateKey, curveParams.fieldParam, publicX, publicY);
		} else {
			throw new EccException("Unsupported field");
		}

		// Fixed widths keep every generated scalar and coordinate the same length for a given
		// curve, whatever the value's leading zeros.
		keyData.privateKey = EcPointOps.toBytes(privateKey, orderBytes);
		keyData.publicX = EcPointOps.toBytes(publicX, coordBytes);
		keyData.publicY = EcPointOps.toBytes(publicY, coordBytes);
	}

	/**
	 * Computes r as the x coordinate of k times the base point, reduced modulo the order n, and s
	 * as the inverse of k times (hash + d·r) modulo n. k is drawn again until r is non-zero.
	 */
	private byte[] signEcc(byte[] rgbHash) throws EccException {
		ensureCurveParams();

		byte[] rgbN = curveParams.order;
		byte[] rgbP = curveParams.prime;
		byte[] rgbPrivateKey = privateKey;
		byte[] rgbA = curveParams.coefA;
		byte[] rgbB = curveParams.coefB;
		byte[] rgbX = curveParams.baseX;
		byte[] rgbY = curveParams.baseY;
		int fieldParam = curveParams.fieldParam;
		int fieldType = curveParams.fieldType;

		// Any missing or empty constant or scalar fails here, before validateCurveParams and
		// before any BigNat is built.
		if ((rgbN == null) || (rgbN.length == 0) || (rgbP == null) || (rgbP.length == 0) || (rgbPrivateKey == null) || (rgbPrivateKey.length == 0) || (rgbA == null) || (rgbA.length == 0) || (rgbB == null) || (rgbB.length == 0) || (rgbX == null) || (rgbX.length == 0) || (rgbY == null) || (rgbY.length == 0))
			throw new EccException("Bad key material.");
		validateCurveParams();
		BigNat hash = new BigNat();
		BigNat baseX = new BigNat();
		BigNat baseY = new BigNat();
		BigNat coefA = new BigNat();
		BigNat coefB = new BigNat();
		BigNat order = new BigNat();
		BigNat prime = new BigNat();
		BigNat d = new BigNat();
		BigNat r = new BigNat();
		BigNat s = new BigNat();
		BigNat temp1 = new BigNat();
		BigNat temp2 = new BigNat();
		BigNat k = new BigNat();
		BigNat kInverse = new BigNat();
		BigNat scratch = new BigNat();

		BigNat.fromBytes(rgbP, 0, rgbP.length, prime);
		BigNat.fromBytes(rgbN, 0, rgbN.length, order);

		CurveParams.toFieldElement(rgbX, prime, baseX);
		CurveParams.toFieldElement(rgbY, prime, baseY);
		CurveParams.toFieldElement(rgbA, prime, coefA);
		CurveParams.toFieldElement(rgbB, prime, coefB);

		int orderBytes = BigNat.bitLength(order) + 7 >> 3;

		BigNat.fromBytes(rgbHash, 0, rgbHash.length, hash);
		BigNat.fromBytes(rgbPrivateKey, 0, rgbPrivateKey.length, d);

		// With rawFormat set or hashMessage off, the hash keeps only its leftmost bits up to the
		// order's bit length: a 48-byte hash against a 256-bit order is shifted right by 384 - 256
		// = 128 bits. Otherwise a hash greater than the order is reduced modulo it.
		if (rawFormat || !hashMessage) {
			int bitsToShift = (rgbHash.length << 3) - BigNat.bitLength(order);
			if (bitsToShift > 0) {
				BigNat.shiftRight(hash, bitsToShift);
			}
		} else if (BigNat.isGreater(hash, order)) {
			BigNat.mod(hash, order, scratch);
			BigNat.copy(hash, scratch);
		}

		do {
			// (orderBytes + 3) >> 2 rounds bytes up to 4-byte words, so a 32-byte order gives 8
			// words of randomness.
			BigNat.random(k, orderBytes + 3 >> 2);
			BigNat.mod(k, order, scratch);
			// A zero reduction becomes 1 instead of being redrawn, so k always lies in 1 to n.
			if (BigNat.isZero(scratch)) {
				BigNat.addInt(scratch, 1, k);
			} else {
				BigNat.copy(k, scratch);
			}

			if (fieldType == 24577) {
				EcPointOps.multiplyPrime(baseX, baseY, prime, coefA, k, fieldParam, temp1, temp2);
			} else if (fieldType == 24578) {
				EcPointOps.multiplyBinary(baseX, baseY, coefA, coefB, prime, k, fieldParam, temp1, temp2);
			} else {
				throw new EccException("Unsupported field");
			}

			BigNat.mod(temp1, order, r);
		} while (BigNat.isZero(r));

		// scratch serves as workspace for the inverse; the product d·r + hash times the inverse of
		// k is reduced only once, at the end.
		BigNat.modInverse(k, order, scratch, kInverse);
		BigNat.multiply(d, r, temp2);
		BigNat.add(temp2, hash, temp1);
		BigNat.multiply(temp1, kInverse, temp2);
		BigNat.mod(temp2, order, s);

		// Both halves are padded to the order width, so verifyEcc and other raw readers can split
		// r and s evenly.
		byte[] rgbR = EcPointOps.toBytes(r, orderBytes);
		byte[] rgbS = EcPointOps.toBytes(s, orderBytes);

		// Raw form is plain concatenation, so a 32-byte order gives a 64-byte signature.
		if (rawFormat) {
			byte[] rgbFullSignature = new byte[rgbR.length + rgbS.length];
			System.arraycopy(rgbR, 0, rgbFullSignature, 0, rgbR.length);
			System.arraycopy(rgbS, 0, rgbFullSignature, rgbR.length, rgbS.length);
			return rgbFullSignature;
		}

		return ByteUtil.encodeSignature(rgbR, rgbS);
	}

	/**
	 * Takes either an encoded signature that ByteUtil.decodeSignature parses, or a raw array split
	 * at fieldSizeOf(curveType): for id 0, a 64-byte raw input gives 32 bytes of r and 32 of s.
	 * Raw input no longer than one field size returns false. Malformed signatures and keys give
	 * false, while missing curve constants throw.
	 */
	private boolean verifyEcc(byte[] rgbHash, byte[] rgbSignature) throws EccException {
		ensureCurveParams();
		validateCurveParams();
		RawSignature rawSignature = new RawSignature();
		boolean tryStandardDecode = ByteUtil.decodeSignature(rgbSignature, rawSignature);
		if (!tryStandardDecode) {
			int fieldSizeBytes = EccKey.fieldSizeOf(curveType);
			int numSContentBytes = rgbSignature.length - fieldSizeBytes;
			if (numSContentBytes <= 0)
				return false;

			rawSignature.r = new byte[fieldSizeBytes];
			System.arraycopy(rgbSignature, 0, rawSignature.r, 0, fieldSizeBytes);

			rawSignature.s = new byte[numSContentBytes];
			System.arraycopy(rgbSignature, fieldSizeBytes, rawSignature.s, 0, numSContentBytes);
		}

		byte[] rgbN = curveParams.order;
		byte[] rgbP = curveParams.prime;
		byte[] rgbA = curveParams.coefA;
		byte[] rgbB = curveParams.coefB;
		byte[] rgbX = curveParams.baseX;
		byte[] rgbY = curveParams.baseY;
		byte[] rgbQx = publicKeyX;
		byte[] rgbQy = publicKeyY;
		int fieldParam = curveParams.fieldParam;
		int fieldType = curveParams.fieldType;

		if ((rgbN == null) || (rgbN.length == 0) || (rgbP == null) || (rgbP.length == 0) || (rgbA == null) || (rgbA.length == 0) || (rgbB == null) || (rgbB.length == 0) || (rgbX == null) || (rgbX.length == 0) || (rgbY == null) || (rgbY.length == 0) || (rgbQx == null) || (rgbQx.length == 0) || (rgbQy == null) || (rgbQy.length == 0))
			throw new EccException("Bad key material.");
		BigNat hash = new BigNat();
		BigNat x = new BigNat();
		BigNat y = new BigNat();
		BigNat coefA = new BigNat();
		BigNat coefB = new BigNat();
		BigNat order = new BigNat();
		BigNat prime = new BigNat();
		BigNat publicX = new BigNat();
		BigNat publicY = new BigNat();
		BigNat r = new BigNat();
		BigNat s = new BigNat();
		BigNat w = new BigNat();
		BigNat u1gX = new BigNat();
		BigNat u1gY = new BigNat();
		BigNat u2qX = new BigNat();
		BigNat u2qY = new BigNat();
		BigNat u1 = new BigNat();
		BigNat u2 = new BigNat();
		BigNat scratch = new BigNat();

		BigNat.fromBytes(rgbP, 0, rgbP.length, prime);
		BigNat.fromBytes(rgbN, 0, rgbN.length, order);

		CurveParams.toFieldElement(rgbX, prime, x);
		CurveParams.toFieldElement(rgbY, prime, y);
		CurveParams.toFieldElement(rgbA, prime, coefA);
		CurveParams.toFieldElement(rgbB, prime, coefB);

		int primeBytes = BigNat.bitLength(prime) + 7 >> 3;
		// Public coordinates wider than the prime in bytes make the whole check return false
		// instead of throwing.
		if (rgbQx.length <= primeBytes && rgbQy.length <= primeBytes) {
			CurveParams.toFieldElement(rgbQx, prime, publicX);
			CurveParams.toFieldElement(rgbQy, prime, publicY);
			BigNat.fromBytes(rgbHash, 0, rgbHash.length, hash);
			BigNat.fromBytes(rawSignature.r, 0, rawSignature.r.length, r);
			BigNat.fromBytes(rawSignature.s, 0, rawSignature.s.length, s);

			// A decoded signature, or hashMessage off, truncates the hash to the order's bit
			// length as signEcc does for raw output; a raw-split signature with hashMessage set
			// reduces the hash modulo the order instead.
			if (tryStandardDecode || !hashMessage) {
				int bitsToShift = (rgbHash.length << 3) - BigNat.bitLength(order);
				if (bitsToShift > 0) {
					BigNat.shiftRight(hash, bitsToShift);
				}
			} else if (BigNat.isGreater(hash, order)) {
				BigNat.mod(hash, order, scratch);
				BigNat.copy(hash, scratch);
			}

			// Rejects a zero r or s and any value greater than the order before any inverse is
			// taken, since zero has no inverse.
			if (BigNat.isGreater(r, order) || BigNat.isGreater(s, order) || BigNat.isZero(r) || BigNat.isZero(s)) {
				return false;
			}

			// w = s^-1, u1 = z·w mod n and u2 = r·w mod n. The sum u1·G + u2·Q overwrites the base
			// point in x and y.
			BigNat.modInverse(s, order, scratch, w);
			BigNat.multiply(w, hash, scratch);
			BigNat.mod(scratch, order, u1);
			BigNat.multiply(w, r, scratch);
			BigNat.mod(scratch, order, u2);

			if (fieldType == 24577) {
				EcPointOps.multiplyPrime(x, y, prime, coefA, u1, fieldParam, u1gX, u1gY);
				EcPointOps.multiplyPrime(publicX, publicY, prime, coefA, u2, fieldParam, u2qX, u2qY);
				EcPointOps.addPrime(u1gX, u1gY, u2qX, u2qY, prime, coefA, fieldParam, x, y);
			} else if (fieldType == 24578) {
				EcPointOps.multiplyBinary(x, y, coefA, coefB, prime, u1, fieldParam, u1gX, u1gY);
				EcPointOps.multiplyBinary(publicX, publicY, coefA, coefB, prime, u2, fieldParam, u2qX, u2qY);
				EcPointOps.addBinary(u1gX, u1gY, u2qX, u2qY, coefA, prime, fieldParam, x, y);
			} else {
				throw new EccException("Unsupported field");
			}

			// An x with no words left after the point sum counts as failure; otherwise x mod n
			// must equal r exactly.
			if (x.wordCount == 0)
				return false;
			BigNat.mod(x, order, scratch);
			return BigNat.isEqual(scratch, r);
		}

		return false;
	}

	/**
	 * Multiplies the public point in publicKeyParams by the scalar passed in peerPrivateKey and
	 * returns the x coordinate trimmed to field size. The point is checked with isValidPublicKey,
	 * with no scalar given, before any arithmetic. When publicKeyParams has no curveParams, one is
	 * created and stored back into the argument, so the caller's object is modified.
	 */
	public static byte[] deriveSharedSecret(byte[] peerPrivateKey, EccKeyData publicKeyParams, boolean doubleScalarMult) throws EccException {
		if (publicKeyParams.curveParams == null) {
			publicKeyParams.curveParams = new CurveParams();
			publicKeyParams.curveParams.setCurve(publicKeyParams.curve);
		}

		CurveParams curveParams = publicKeyParams.curveParams;
		byte[] rgbQx = publicKeyParams.publicX;
		byte[] rgbQy = publicKeyParams.publicY;
		byte[] rgbPrivateKey = peerPrivateKey;
		byte[] rgbN = curveParams.order;
		byte[] rgbP = curveParams.prime;
		byte[] rgbA = curveParams.coefA;
		byte[] rgbB = curveParams.coefB;
		int fieldParam = curveParams.fieldParam;
		int fieldType = curveParams.fieldType;

		if (!isValidPublicKey(curveParams, null, rgbQx, rgbQy))
			throw new EccException("Specified ECC parameters are invalid.");

		BigNat publicX = new BigNat();
		BigNat publicY = new BigNat();
		BigNat coefA = new BigNat();
		BigNat coefB = new BigNat();
		BigNat order = new BigNat();
		BigNat prime = new BigNat();
		BigNat scalar = new BigNat();
		BigNat sharedX = new BigNat();
		BigNat sharedY = new BigNat();

		BigNat.fromBytes(rgbQx, 0, rgbQx.length, publicX);
		BigNat.fromBytes(rgbQy, 0, rgbQy.length, publicY);

		BigNat.fromBytes(rgbN, 0, rgbN.length, order);
		BigNat.fromBytes(rgbPrivateKey, 0, rgbPrivateKey.length, scalar);

		BigNat.fromBytes(rgbP, 0, rgbP.length, prime);
		BigNat.fromBytes(rgbA, 0, rgbA.length, coefA);
		BigNat.fromBytes(rgbB, 0, rgbB.length, coefB);

		// With doubleScalarMult on a curve whose cofactor exceeds 1, the scalar is multiplied by
		// the cofactor through repeated addition: cofactor 4 adds the original three more times,
		// giving 4d.
		if (doubleScalarMult && curveParams.cofactor > 1) {
			BigNat privateKey = new BigNat();
			BigNat.copy(privateKey, scalar);
			for (int i = 1; i < curveParams.cofactor; i++) {
				BigNat.add(scalar, privateKey, scalar);
			}
		}

		if (fieldType == 24577) {
			EcPointOps.multiplyPrime(publicX, publicY, prime, coefA, scalar, fieldParam, sharedX, sharedY);
		} else if (fieldType == 24578) {
			EcPointOps.multiplyBinary(publicX, publicY, coefA, coefB, prime, scalar, fieldParam, sharedX, sharedY);
		} else {
			throw new EccException("Unsupported field");
		}

		// x is first written at full word width, 4 bytes per word, then the leading bytes beyond
		// the field size are dropped: for a 521-bit field, an x of 17 words gives 68 bytes trimmed
		// to (521 + 7) >>> 3 = 66.
		byte[] secret = EcPointOps.toBytes(sharedX, sharedX.wordCount * 4);
		int fieldSizeBytes = curveParams.fieldBits() + 7 >>> 3;
		if (secret.length > fieldSizeBytes) {
			byte[] result = new byte[fieldSizeBytes];
			System.arraycopy(secret, secret.length - fieldSizeBytes, result, 0, fieldSizeBytes);
			return result;
		}

		return secret;
	}

	/**
	 * The curve comes from the secret's length, not from curveType: 32 bytes give a 64-byte
	 * Ed25519 signature and 57 give a 114-byte Ed448 signature. For Ed25519 without prehash, a
	 * non-empty context selects the Ctx variant; Ed448 always passes the context.
	 */
	public byte[] signEdDsa(byte[] rgbdata) throws EccException {
		if (useCng) {
			throw new EccException("EdDSA is not available in CNG.");
		}

		// Both halves must be present and of equal length, which keeps an Ed25519 secret from
		// being paired with an Ed448 public key.
		if ((edSecret == null) || (edPublic == null) || (edSecret.length != edPublic.length))
			throw new EccException("Bad key material.");

		byte[] rgbSignature = null;
		if (edSecret.length == 32) {
			rgbSignature = new byte[64];
			if (prehash) {
				EdwardsOps.signEd25519Ph(rgbdata, 0, rgbdata.length, true, context, edPublic, edSecret, rgbSignature);
			} else if ((context == null) || (context.length == 0)) {
				EdwardsOps.signEd25519(rgbdata, 0, rgbdata.length, edPublic, edSecret, rgbSignature);
			} else {
				EdwardsOps.signEd25519Ctx(rgbdata, 0, rgbdata.length, context, edPublic, edSecret, rgbSignature);
			}
		} else if (edSecret.length == 57) {
			rgbSignature = new byte[114];
			if (prehash) {
				EdwardsOps.signEd448Ph(rgbdata, 0, rgbdata.length, true, context, edPublic, edSecret, rgbSignature);
			} else {
				EdwardsOps.signEd448(rgbdata, 0, rgbdata.length, context, edPublic, edSecret, rgbSignature);
			}
		} else
			throw new EccException("Bad key material.");

		return rgbSignature;
	}

	/**
	 * Unlike signing, the curve comes from curveType, and the public key length must match it. A
	 * mismatch, a wrong signature length or a non-Edwards id returns false rather than throwing,
	 * while a null rgbSignature throws NullPointerException when its length is read.
	 */
	public boolean verifyEdDsa(byte[] rgbdata, byte[] rgbSignature) throws EccException {
		if (useCng) {
			throw new EccException("EdDSA is not available in CNG.");
		}

		if (curveType == 3) {
			if ((edPublic == null) || (edPublic.length != 32))
				return false;
		} else if (curveType == 4) {
			if ((edPublic == null) || (edPublic.length != 57))
				return false;
		} else
			return false;

		if (edPublic.length == 32) {
			if ((rgbSignature.length != 64))
				return false;

			if (prehash) {
				return EdwardsOps.verifyEd25519Ph(rgbdata, 0, rgbdata.length, true, context, edPublic, rgbSignature);
			} else if ((context == null) || (context.length == 0)) {
				return EdwardsOps.verifyEd25519(rgbdata, 0, rgbdata.length, edPublic, rgbSignature);
			} else {
				return EdwardsOps.verifyEd25519Ctx(rgbdata, 0, rgbdata.length, context, edPublic, rgbSignature);
			}
		} else if (edPublic.length == 57) {
			if ((rgbSignature.length != 114))
				return false;

			if (prehash) {
				return EdwardsOps.verifyEd448Ph(rgbdata, 0, rgbdata.length, true, context, edPublic, rgbSignature);
			} else {
				return EdwardsOps.verifyEd448(rgbdata, 0, rgbdata.length, context, edPublic, rgbSignature);
			}
		}

		return false;
	}

	/**
	 * True only for ids 3 and 4, which send sign, verify and export to the Edwards paths.
	 */
	private boolean isEdCurve() {
		return curveType == 4 || curveType == 3;
	}

	/**
	 * Turns an encoded signature into r followed by s, each padded to the curve's field size, so a
	 * 31-byte r on id 0 becomes 32 bytes. Input that ByteUtil.decodeSignature cannot parse is
	 * returned unchanged.
	 */
	protected static byte[] convertSignatureFormat(byte[] rgbSignature, int curveType) {
		RawSignature rawSignature = new RawSignature();
		boolean ok = ByteUtil.decodeSignature(rgbSignature, rawSignature);
		if (!ok)
			return rgbSignature;

		int fieldSizeBytes = EccKey.fieldSizeOf(curveType);
		rawSignature.r = EccKey.padToSize(rawSignature.r, fieldSizeBytes);
		rawSignature.s = EccKey.padToSize(rawSignature.s, fieldSizeBytes);
		byte[] rawSignatureArray = new byte[rawSignature.r.length + rawSignature.s.length];
		System.arraycopy(rawSignature.r, 0, rawSignatureArray, 0, rawSignature.r.length);
		System.arraycopy(rawSignature.s, 0, rawSignatureArray, rawSignature.r.length, rawSignature.s.length);
		return rawSignatureArray;
	}

	/**
	 * Needs a scalar or both coordinates, otherwise false. Given coordinates, each must be below
	 * the prime and the point must satisfy the curve equation. Given a scalar, it must be below
	 * the order, and when both coordinates are also present, the scalar times the base point must
	 * reproduce them exactly. A scalar with fewer than two coordinates passes after the range
	 * check alone.
	 */
	public static boolean isValidPublicKey(CurveParams curveParams, byte[] rgbD, byte[] rgbPublicX, byte[] rgbPublicY) throws EccException {
		int numPublicXBytes = rgbPublicX == null ? 0 : rgbPublicX.length;
		int numPublicYBytes = rgbPublicY == null ? 0 : rgbPublicY.length;
		int numPrivateDBytes = rgbD == null ? 0 : rgbD.length;
		if ((numPrivateDBytes == 0) && ((numPublicXBytes == 0) || (numPublicYBytes == 0)))
			return false;

		BigNat coefA = new BigNat();
		BigNat coefB = new BigNat();
		BigNat prime = new BigNat();
		BigNat baseX = new BigNat();
		BigNat baseY = new BigNat();
		BigNat computedX = new BigNat();
		BigNat computedY = new BigNat();
		BigNat privateKey = new BigNat();
		BigNat order = new BigNat();
		BigNat publicX = new BigNat();
		BigNat publicY = new BigNat();

		BigNat.fromBytes(curveParams.prime, 0, curveParams.prime.length, prime);
		BigNat.fromBytes(curveParams.order, 0, curveParams.order.length, order);
		CurveParams.toFieldElement(curveParams.coefA, prime, coefA);
		CurveParams.toFieldElement(curveParams.coefB, prime, coefB);
		CurveParams.toFieldElement(curveParams.baseX, prime, baseX);
		CurveParams.toFieldElement(curveParams.baseY, prime, baseY);

		if (numPublicXBytes > 0) {
			CurveParams.toFieldElement(rgbPublicX, prime, publicX);
		}

		if (numPublicYBytes > 0) {
			CurveParams.toFieldElement(rgbPublicY, prime, publicY);
		}

		if (numPrivateDBytes > 0) {
			BigNat.fromBytes(rgbD, 0, rgbD.length, privateKey);
		}

		if ((numPublicXBytes > 0) && (numPublicYBytes > 0)) {
			boolean publicXYInField = false;
			if (curveParams.fieldType == 24577) {
				// -1 from the comparison means the coordinate is strictly below the prime, so a
				// value equal to the prime fails.
				publicXYInField = EcPointOps.comparePrime(publicX, prime, prime) == -1 && EcPointOps.comparePrime(publicY, prime, prime) == -1;
			} else {
				publicXYInField = EcPointOps.compareBinary(publicX, prime, prime) == -1 && EcPointOps.compareBinary(publicY, prime, prime) == -1;
			}

			if (!publicXYInField)
				return false;

			boolean publicXYOnCurve = false;
			if (curveParams.fieldType == 24577) {
				publicXYOnCurve = EcPointOps.isOnCurvePrime(publicX, publicY, coefA, coefB, prime, curveParams.fieldParam);
			} else {
				publicXYOnCurve = EcPointOps.isOnCurveBinary(publicX, publicY, coefA, coefB, prime, curveParams.fieldParam);
			}

			if (!publicXYOnCurve)
				return false;
		}

		boolean privateDInRange = false;
		boolean publicCoordsRegenerated = false;
		if (numPrivateDBytes > 0) {
			// isGreater(order, privateKey) holds only for a scalar strictly below the order.
			privateDInRange = BigNat.isGreater(order, privateKey);
			if (!privateDInRange)
				return false;

			if ((numPublicXBytes > 0) && (numPublicYBytes > 0)) {
				if (curveParams.fieldType == 24577) {
					EcPointOps.multiplyPrime(baseX, baseY, prime, coefA, privateKey, curveParams.fieldParam, computedX, computedY);
					publicCoordsRegenerated = EcPointOps.comparePrime(publicX, computedX, prime) == 0 && EcPointOps.comparePrime(publicY, computedY, prime) == 0;
				} else {
					EcPointOps.multiplyBinary(baseX, baseY, coefA, coefB, prime, privateKey, curveParams.fieldParam, computedX, computedY);
					publicCoordsRegenerated = EcPointOps.compareBinary(publicX, computedX, prime) == 0 && EcPointOps.compareBinary(publicY, computedY, prime) == 0;
				}

				return publicCoordsRegenerated;
			}
		}

		return true;
	}

	/**
	 * Static counterpart of isEdCurve for key data, true only for curve ids 3 and 4.
	 */
	public static boolean isEdwardsKey(EccKeyData keyData) {
		return keyData.curve == 4 || keyData.curve == 3;
	}
}
