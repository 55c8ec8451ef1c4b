package SyveLin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Collects bytes in order; toByteArray returns what was appended.
 */
class BigNatUtil extends ByteArrayOutputStream {
	public void appendByte(byte b) {
		write(b);
	}

	public void appendBytes(byte[] bytes) {
		writeBytes(bytes);
	}

	public static boolean areEqual(byte[] bytes1, byte[] bytes2) {
		return Arrays.equals(bytes1, bytes2);
	}
}
