package SyveLin;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A natural number for EccKey's curve arithmetic, held as a BigInteger. wordCount is the number
 * of 32-bit words the value needs, 0 for zero. The static routines write their result into the
 * last argument, which may be one of the inputs.
 */
class BigNat {
	private static final SecureRandom random = new SecureRandom();

	BigInteger value = BigInteger.ZERO;

	public int wordCount;

	void set(BigInteger value) {
		this.value = value;
		this.wordCount = (value.bitLength() + 31) >>> 5;
	}

	/**
	 * Reads len bytes at off as an unsigned big-endian number.
	 */
	public static void fromBytes(byte[] bytes, int off, int len, BigNat out) {
		out.set(new BigInteger(1, bytes, off, len));
	}

	public static void add(BigNat a, BigNat b, BigNat out) {
		out.set(a.value.add(b.value));
	}

	public static void addInt(BigNat a, int b, BigNat out) {
		out.set(a.value.add(BigInteger.valueOf(b)));
	}

	public static void multiply(BigNat a, BigNat b, BigNat out) {
		out.set(a.value.multiply(b.value));
	}

	public static void mod(BigNat a, BigNat m, BigNat out) {
		out.set(a.value.mod(m.value));
	}

	/**
	 * out = a^-1 mod m; tmp is not needed here and stays as it is.
	 */
	public static void modInverse(BigNat a, BigNat m, BigNat tmp, BigNat out) {
		out.set(a.value.modInverse(m.value));
	}

	public static void shiftRight(BigNat a, int bits) {
		a.set(a.value.shiftRight(bits));
	}

	public static void copy(BigNat dst, BigNat src) {
		dst.set(src.value);
	}

	/**
	 * A uniformly random number of the given count of 32-bit words.
	 */
	public static void random(BigNat out, int words) {
		out.set(new BigInteger(words * 32, random));
	}

	public static int bitLength(BigNat a) {
		return a.value.bitLength();
	}

	public static boolean isZero(BigNat a) {
		return a.value.signum() == 0;
	}

	public static boolean isGreater(BigNat a, BigNat b) {
		return a.value.compareTo(b.value) > 0;
	}

	public static boolean isEqual(BigNat a, BigNat b) {
		return a.value.equals(b.value);
	}
}
