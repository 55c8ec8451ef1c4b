package SyveLin;

/**
 * The two halves of an ECDSA signature, each an unsigned big-endian number.
 */
class RawSignature {
	public byte[] r;

	public byte[] s;
}
