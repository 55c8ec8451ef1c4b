package SyveLin;

/**
 * The parts of an ECC key as EccKey imports and exports them. NIST curves use publicX, publicY
 * and privateKey (big-endian); the EdDSA curves use edPublicKey and edSecretKey.
 */
public class EccKeyData {
	/**
	 * One of EccKey.ALG_0 to ALG_4.
	 */
	public int curve;

	public CurveParams curveParams;

	public byte[] publicX;

	public byte[] publicY;

	public byte[] privateKey;

	public byte[] edPublicKey;

	public byte[] edSecretKey;
}
