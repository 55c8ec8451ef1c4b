package PridaRix;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers of the components: a copy of a byte range, and a string's bytes in a charset.
 */
public class ByteUtil {

  /**
   * Copies length bytes from offset; a null array gives null.
   */
  public static byte[] slice(byte[] data, int offset, int length) {
    if (data == null)
      return null;
    byte[] res = new byte[length];
    System.arraycopy(data, offset, res, 0, length);
    return res;
  }

  /**
   * The string's bytes in the charset (the platform's when it is null or empty); null gives null.
   */
  public static byte[] toBytes(String s, String charset) {
    if (s == null)
      return null;
    if (charset == null || charset.length() == 0)
      return s.getBytes();
    try {
      return s.getBytes(charset);
    }
    catch (UnsupportedEncodingException e) {
      return s.getBytes();
    }
  }

}
