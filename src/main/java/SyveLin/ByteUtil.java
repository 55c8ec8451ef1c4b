package SyveLin;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;

/**
 * Byte helpers of EccKey: the DER form of an ECDSA signature, SEQUENCE { INTEGER r, INTEGER s }.
 */
class ByteUtil {
	/**
	 * Drops one leading zero byte. An array that does not start with zero is returned as it is.
	 */
	public static byte[] stripLeadingZero(byte[] bytes) {
		if (bytes.length == 0 || bytes[0] != 0) {
			return bytes;
		}

		byte[] result = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, result, 0, result.length);
		return result;
	}

	/**
	 * r and s are read as unsigned big-endian numbers.
	 */
	public static byte[] encodeSignature(byte[] r, byte[] s) {
		try {
			return new DERSequence(new ASN1Integer[] { new ASN1Integer(new BigInteger(1, r)), new ASN1Integer(new BigInteger(1, s)) }).getEncoded("DER");
		} catch (java.io.IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Returns false, leaving signature unchanged, unless the bytes are exactly one SEQUENCE of two
	 * non-negative INTEGERs.
	 */
	public static boolean decodeSignature(byte[] encoded, RawSignature signature) {
		BigInteger r;
		BigInteger s;
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
			if (seq.size() != 2) {
				return false;
			}
			r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
			s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
		} catch (Exception ex) {
			return false;
		}

		if (r.signum() < 0 || s.signum() < 0) {
			return false;
		}

		signature.r = BigIntegers.asUnsignedByteArray(r);
		signature.s = BigIntegers.asUnsignedByteArray(s);
		return true;
	}
}
