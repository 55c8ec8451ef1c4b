package SyveLin;

import java.security.SecureRandom;

import org.bouncycastle.crypto.Xof;
import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.bouncycastle.math.ec.rfc8032.Ed448;

/**
 * EdDSA (RFC 8032) for EccKey: Ed25519 with 32-byte keys and 64-byte signatures, Ed448 with
 * 57-byte keys and 114-byte signatures. In the Ph variants, hashMessage true means the message is
 * hashed here (SHA-512 or SHAKE256/512); false means it already is that 64-byte hash.
 */
class EdwardsOps {
	private static final SecureRandom random = new SecureRandom();

	private static final byte[] noContext = new byte[0];

	/**
	 * The key length picks the curve: 32 bytes Ed25519, otherwise Ed448.
	 */
	public static byte[] derivePublicKey(byte[] sk) {
		byte[] pk = new byte[sk.length];
		if (sk.length == Ed25519.SECRET_KEY_SIZE)
			Ed25519.generatePublicKey(sk, 0, pk, 0);
		else
			Ed448.generatePublicKey(sk, 0, pk, 0);
		return pk;
	}

	public static void generateEd25519(byte[] pk, byte[] sk) {
		Ed25519.generatePrivateKey(random, sk);
		Ed25519.generatePublicKey(sk, 0, pk, 0);
	}

	public static void generateEd448(byte[] pk, byte[] sk) {
		Ed448.generatePrivateKey(random, sk);
		Ed448.generatePublicKey(sk, 0, pk, 0);
	}

	/**
	 * At least one key must be given, 32 or 57 bytes long, and both of one length. With full set,
	 * the public key must decode to a point of the curve and be the one the secret key gives.
	 */
	public static boolean isValidKey(byte[] pk, byte[] sk, boolean full) {
		byte[] key = pk != null ? pk : sk;
		if (key == null || (key.length != 32 && key.length != 57))
			return false;
		if (pk != null && sk != null && pk.length != sk.length)
			return false;
		if (!full || pk == null)
			return true;

		boolean onCurve = pk.length == 32 ? Ed25519.validatePublicKeyFull(pk, 0) : Ed448.validatePublicKeyFull(pk, 0);
		return onCurve && (sk == null || java.util.Arrays.equals(pk, derivePublicKey(sk)));
	}

	public static void signEd25519(byte[] m, int off, int len, byte[] pk, byte[] sk, byte[] sig) {
		Ed25519.sign(sk, 0, pk, 0, m, off, len, sig, 0);
	}

	public static void signEd25519Ctx(byte[] m, int off, int len, byte[] ctx, byte[] pk, byte[] sk, byte[] sig) {
		Ed25519.sign(sk, 0, pk, 0, ctx, m, off, len, sig, 0);
	}

	public static void signEd25519Ph(byte[] m, int off, int len, boolean hashMessage, byte[] ctx, byte[] pk, byte[] sk, byte[] sig) {
		Ed25519.signPrehash(sk, 0, pk, 0, context(ctx), prehash25519(m, off, len, hashMessage), 0, sig, 0);
	}

	public static void signEd448(byte[] m, int off, int len, byte[] ctx, byte[] pk, byte[] sk, byte[] sig) {
		Ed448.sign(sk, 0, pk, 0, context(ctx), m, off, len, sig, 0);
	}

	public static void signEd448Ph(byte[] m, int off, int len, boolean hashMessage, byte[] ctx, byte[] pk, byte[] sk, byte[] sig) {
		Ed448.signPrehash(sk, 0, pk, 0, context(ctx), prehash448(m, off, len, hashMessage), 0, sig, 0);
	}

	public static boolean verifyEd25519(byte[] m, int off, int len, byte[] pk, byte[] sig) {
		return Ed25519.verify(sig, 0, pk, 0, m, off, len);
	}

	public static boolean verifyEd25519Ctx(byte[] m, int off, int len, byte[] ctx, byte[] pk, byte[] sig) {
		return Ed25519.verify(sig, 0, pk, 0, ctx, m, off, len);
	}

	public static boolean verifyEd25519Ph(byte[] m, int off, int len, boolean hashMessage, byte[] ctx, byte[] pk, byte[] sig) {
		return Ed25519.verifyPrehash(sig, 0, pk, 0, context(ctx), prehash25519(m, off, len, hashMessage), 0);
	}

	public static boolean verifyEd448(byte[] m, int off, int len, byte[] ctx, byte[] pk, byte[] sig) {
		return Ed448.verify(sig, 0, pk, 0, context(ctx), m, off, len);
	}

	public static boolean verifyEd448Ph(byte[] m, int off, int len, boolean hashMessage, byte[] ctx, byte[] pk, byte[] sig) {
		return Ed448.verifyPrehash(sig, 0, pk, 0, context(ctx), prehash448(m, off, len, hashMessage), 0);
	}

	private static byte[] context(byte[] ctx) {
		return ctx == null ? noContext : ctx;
	}

	private static byte[] prehash25519(byte[] m, int off, int len, boolean hashMessage) {
		if (!hashMessage)
			return java.util.Arrays.copyOfRange(m, off, off + len);
		org.bouncycastle.crypto.Digest digest = Ed25519.createPrehash();
		byte[] ph = new byte[Ed25519.PREHASH_SIZE];
		digest.update(m, off, len);
		digest.doFinal(ph, 0);
		return ph;
	}

	private static byte[] prehash448(byte[] m, int off, int len, boolean hashMessage) {
		if (!hashMessage)
			return java.util.Arrays.copyOfRange(m, off, off + len);
		Xof xof = Ed448.createPrehash();
		byte[] ph = new byte[Ed448.PREHASH_SIZE];
		xof.update(m, off, len);
		xof.doFinal(ph, 0, ph.length);
		return ph;
	}
}
