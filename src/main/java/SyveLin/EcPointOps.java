package SyveLin;

import java.math.BigInteger;

/**
 * Affine point arithmetic for EccKey over a prime field (y^2 = x^3 + ax + b mod p) and over a
 * binary field (y^2 + xy = x^3 + ax^2 + b, reduction polynomial p). The point at infinity is
 * written as (0, 0), which lies on neither kind of curve while b is nonzero. The int argument
 * (CurveParams.fieldParam) is not needed by these routines. The x of a multiplication is a field
 * element: its wordCount is the field's, leading zero words included.
 */
class EcPointOps {
	public static void multiplyPrime(BigNat x, BigNat y, BigNat p, BigNat a, BigNat k, int fieldParam, BigNat outX, BigNat outY) {
		put(multiply(point(x, y), k.value, p.value, a.value, false), outX, outY);
		outX.wordCount = p.wordCount;
	}

	public static void multiplyBinary(BigNat x, BigNat y, BigNat a, BigNat b, BigNat p, BigNat k, int fieldParam, BigNat outX, BigNat outY) {
		put(multiply(point(x, y), k.value, p.value, a.value, true), outX, outY);
		outX.wordCount = p.wordCount;
	}

	public static void addPrime(BigNat x1, BigNat y1, BigNat x2, BigNat y2, BigNat p, BigNat a, int fieldParam, BigNat outX, BigNat outY) {
		put(addPrime(point(x1, y1), point(x2, y2), p.value, a.value), outX, outY);
	}

	public static void addBinary(BigNat x1, BigNat y1, BigNat x2, BigNat y2, BigNat a, BigNat p, int fieldParam, BigNat outX, BigNat outY) {
		put(addBinary(point(x1, y1), point(x2, y2), p.value, a.value), outX, outY);
	}

	/**
	 * -1, 0 or 1 as a is less than, equal to or greater than b.
	 */
	public static int comparePrime(BigNat a, BigNat b, BigNat p) {
		return a.value.compareTo(b.value);
	}

	public static int compareBinary(BigNat a, BigNat b, BigNat p) {
		return a.value.compareTo(b.value);
	}

	public static boolean isOnCurvePrime(BigNat x, BigNat y, BigNat a, BigNat b, BigNat p, int fieldParam) {
		BigInteger m = p.value;
		BigInteger xv = x.value;
		BigInteger right = xv.pow(3).add(a.value.multiply(xv)).add(b.value).mod(m);
		return y.value.pow(2).mod(m).equals(right);
	}

	public static boolean isOnCurveBinary(BigNat x, BigNat y, BigNat a, BigNat b, BigNat p, int fieldParam) {
		BigInteger f = p.value;
		BigInteger xv = x.value;
		BigInteger yv = y.value;
		BigInteger x2 = gfMul(xv, xv, f);
		BigInteger left = gfMul(yv, yv, f).xor(gfMul(xv, yv, f));
		BigInteger right = gfMul(x2, xv, f).xor(gfMul(a.value, x2, f)).xor(gfMod(b.value, f));
		return left.equals(right);
	}

	/**
	 * The low len bytes of the value, big-endian, left-padded with zeros.
	 */
	public static byte[] toBytes(BigNat a, int len) {
		byte[] bytes = a.value.toByteArray();
		byte[] result = new byte[len];
		int n = Math.min(len, bytes.length);
		System.arraycopy(bytes, bytes.length - n, result, len - n, n);
		return result;
	}

	private static BigInteger[] point(BigNat x, BigNat y) {
		if (x.value.signum() == 0 && y.value.signum() == 0)
			return null;
		return new BigInteger[] { x.value, y.value };
	}

	private static void put(BigInteger[] pt, BigNat outX, BigNat outY) {
		outX.set(pt == null ? BigInteger.ZERO : pt[0]);
		outY.set(pt == null ? BigInteger.ZERO : pt[1]);
	}

	private static BigInteger[] multiply(BigInteger[] pt, BigInteger k, BigInteger p, BigInteger a, boolean binary) {
		BigInteger[] result = null;
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			result = binary ? addBinary(result, result, p, a) : addPrime(result, result, p, a);
			if (k.testBit(i))
				result = binary ? addBinary(result, pt, p, a) : addPrime(result, pt, p, a);
		}
		return result;
	}

	private static BigInteger[] addPrime(BigInteger[] p1, BigInteger[] p2, BigInteger p, BigInteger a) {
		if (p1 == null)
			return p2;
		if (p2 == null)
			return p1;

		BigInteger lambda;
		if (p1[0].subtract(p2[0]).mod(p).signum() == 0) {
			if (p1[1].add(p2[1]).mod(p).signum() == 0)
				return null;
			lambda = p1[0].pow(2).multiply(BigInteger.valueOf(3)).add(a).multiply(p1[1].shiftLeft(1).modInverse(p));
		} else {
			lambda = p2[1].subtract(p1[1]).multiply(p2[0].subtract(p1[0]).modInverse(p));
		}
		lambda = lambda.mod(p);
		BigInteger x3 = lambda.pow(2).subtract(p1[0]).subtract(p2[0]).mod(p);
		BigInteger y3 = lambda.multiply(p1[0].subtract(x3)).subtract(p1[1]).mod(p);
		return new BigInteger[] { x3, y3 };
	}

	private static BigInteger[] addBinary(BigInteger[] p1, BigInteger[] p2, BigInteger f, BigInteger a) {
		if (p1 == null)
			return p2;
		if (p2 == null)
			return p1;

		BigInteger x1 = gfMod(p1[0], f);
		BigInteger y1 = gfMod(p1[1], f);
		BigInteger x2 = gfMod(p2[0], f);
		BigInteger y2 = gfMod(p2[1], f);
		BigInteger lambda;
		BigInteger x3;
		if (x1.equals(x2)) {
			// -P is (x, x + y); doubling a point with x = 0 also gives infinity
			if (y2.equals(x1.xor(y1)))
				return null;
			lambda = x1.xor(gfMul(y1, gfInverse(x1, f), f));
			x3 = gfMul(lambda, lambda, f).xor(lambda).xor(gfMod(a, f));
		} else {
			lambda = gfMul(y1.xor(y2), gfInverse(x1.xor(x2), f), f);
			x3 = gfMul(lambda, lambda, f).xor(lambda).xor(x1).xor(x2).xor(gfMod(a, f));
		}
		BigInteger y3 = gfMul(lambda, x1.xor(x3), f).xor(x3).xor(y1);
		return new BigInteger[] { x3, y3 };
	}

	private static BigInteger gfMod(BigInteger a, BigInteger f) {
		int m = f.bitLength();
		while (a.bitLength() >= m)
			a = a.xor(f.shiftLeft(a.bitLength() - m));
		return a;
	}

	private static BigInteger gfMul(BigInteger a, BigInteger b, BigInteger f) {
		BigInteger r = BigInteger.ZERO;
		for (int i = b.bitLength() - 1; i >= 0; i--) {
			r = r.shiftLeft(1);
			if (b.testBit(i))
				r = r.xor(a);
		}
		return gfMod(r, f);
	}

	/**
	 * Inverse in GF(2^m) by the extended Euclidean algorithm on polynomials.
	 */
	private static BigInteger gfInverse(BigInteger a, BigInteger f) {
		if (a.signum() == 0)
			throw new ArithmeticException("Zero has no inverse.");

		BigInteger u = a;
		BigInteger v = f;
		BigInteger g1 = BigInteger.ONE;
		BigInteger g2 = BigInteger.ZERO;
		while (!u.equals(BigInteger.ONE)) {
			int j = u.bitLength() - v.bitLength();
			if (j < 0) {
				BigInteger t = u;
				u = v;
				v = t;
				t = g1;
				g1 = g2;
				g2 = t;
				j = -j;
			}
			u = u.xor(v.shiftLeft(j));
			g1 = g1.xor(g2.shiftLeft(j));
		}
		return gfMod(g1, f);
	}
}
