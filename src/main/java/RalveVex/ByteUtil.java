package RalveVex;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers of the archive components: a copy of a byte range, and a string's bytes in a
 * charset.
 */
public class ByteUtil {

  /**
   * Copies length bytes starting at offset; the third argument is a length, not an end index. A
   * null array gives null.
   */
  public static byte[] copyRange(byte[] data, int offset, int length) {
    if (data == null)
      return null;
    byte[] res = new byte[length];
    System.arraycopy(data, offset, res, 0, length);
    return res;
  }

  /**
   * The string's bytes in the charset (UTF-8 when it is null or empty); null gives null.
   */
  public static byte[] toBytes(String s, String charset) {
    if (s == null)
      return null;
    if (charset == null || charset.length() == 0)
      charset = "UTF-8";
    try {
      return s.getBytes(charset);
    }
    catch (UnsupportedEncodingException e) {
      return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
  }

}
