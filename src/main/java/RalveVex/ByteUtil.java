package RalveVex;

/**
 * The byte helpers of PridaRix.ByteUtil (toBytes: a string's bytes in a charset) under the name
 * that the archive components call, with the range copy under their name.
 */
public class ByteUtil extends PridaRix.ByteUtil {

  /**
   * Copies length bytes starting at offset; the third argument is a length, not an end index. A
   * null array gives null.
   */
  public static byte[] copyRange(byte[] data, int offset, int length) {
    return slice(data, offset, length);
  }

}
