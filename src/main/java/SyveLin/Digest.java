package SyveLin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The message hash of EccKey's ECDSA sign and verify. It is SHA-256 on every curve, so the JDK's
 * SHA256withECDSA matches EccKey on P-256, P-384 and P-521 alike.
 */
class Digest {
	public byte[] computeHash(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
