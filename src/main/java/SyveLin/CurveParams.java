package SyveLin;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * Domain parameters of a Weierstrass curve, all unsigned big-endian. For a prime field
 * (fieldType 24577) prime is p and the curve is y^2 = x^3 + ax + b; for a binary field (24578)
 * prime is the reduction polynomial and the curve is y^2 + xy = x^3 + ax^2 + b. fieldParam is the
 * field's degree in bits.
 */
public class CurveParams {
	public static final CurveParams P256 = named(0, "P-256");

	public static final CurveParams P384 = named(1, "P-384");

	public static final CurveParams P521 = named(2, "P-521");

	public byte[] prime;

	public byte[] coefA;

	public byte[] coefB;

	public byte[] baseX;

	public byte[] baseY;

	public byte[] order;

	public int fieldType;

	public int fieldParam;

	public int cofactor;

	private int curve = -1;

	private static CurveParams named(int curve, String name) {
		X9ECParameters x9 = ECNamedCurveTable.getByName(name);
		BigInteger p = x9.getCurve().getField().getCharacteristic();
		int len = (p.bitLength() + 7) >>> 3;
		ECPoint g = x9.getG().normalize();
		CurveParams params = new CurveParams();
		params.curve = curve;
		params.prime = BigIntegers.asUnsignedByteArray(len, p);
		params.coefA = BigIntegers.asUnsignedByteArray(len, x9.getCurve().getA().toBigInteger());
		params.coefB = BigIntegers.asUnsignedByteArray(len, x9.getCurve().getB().toBigInteger());
		params.baseX = BigIntegers.asUnsignedByteArray(len, g.getAffineXCoord().toBigInteger());
		params.baseY = BigIntegers.asUnsignedByteArray(len, g.getAffineYCoord().toBigInteger());
		params.order = BigIntegers.asUnsignedByteArray((x9.getN().bitLength() + 7) >>> 3, x9.getN());
		params.fieldType = 24577;
		params.fieldParam = p.bitLength();
		params.cofactor = x9.getH().intValue();
		return params;
	}

	/**
	 * The named curve id these parameters were set to, -1 if none.
	 */
	public int getCurve() {
		return curve;
	}

	/**
	 * Copies the parameters of a NIST curve (ALG_0 to ALG_2) into this object.
	 */
	public void setCurve(int curve) throws EccException {
		CurveParams named = EccKey.curveParamsFor(curve);
		if (named == null)
			throw new EccException("Invalid Curve.");

		prime = named.prime;
		coefA = named.coefA;
		coefB = named.coefB;
		baseX = named.baseX;
		baseY = named.baseY;
		order = named.order;
		fieldType = named.fieldType;
		fieldParam = named.fieldParam;
		cofactor = named.cofactor;
		this.curve = curve;
	}

	public boolean isValid() {
		return (fieldType == 24577 || fieldType == 24578) && notEmpty(prime) && notEmpty(coefA) && notEmpty(coefB) && notEmpty(baseX) && notEmpty(baseY) && notEmpty(order);
	}

	private static boolean notEmpty(byte[] bytes) {
		return bytes != null && bytes.length > 0;
	}

	/**
	 * Bits of a field element: the bit length of p, or the degree of the reduction polynomial.
	 */
	public int fieldBits() {
		int bits = bitLength(prime);
		return fieldType == 24578 ? bits - 1 : bits;
	}

	/**
	 * Reads an unsigned big-endian field element. It is not reduced, so callers can still check
	 * it against the modulus.
	 */
	public static void toFieldElement(byte[] bytes, BigNat mod, BigNat out) {
		BigNat.fromBytes(bytes, 0, bytes.length, out);
	}

	public static int bitLength(byte[] bytes) {
		return new BigInteger(1, bytes).bitLength();
	}
}
