package PridaRix;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;

/**
 * The license routines that every LicenseChecker extends. No key scheme is known here, so every
 * routine that verifies a key or a signature reports failure for any input, every class test
 * answers false, and the routines that fill or unscramble key bytes leave them as they are.
 * Only the node id of this machine is computed for real.
 */
public class LicenseBase {
  // the result of every verifying routine: the key or signature is not valid
  static final int LIC_INVALID = 1;

  private static String nodeId = null;

  protected static int LIC_VERIFY_RTKEY(byte[] rtKey, byte[] segment, int productCode) {
    return LIC_INVALID;
  }

  protected static int LIC_CHECK_RTKEY_VERSION(byte[] rtKey, char version) {
    return LIC_INVALID;
  }

  protected static int LIC_CHECK_RTKEY_BLDDATE(byte[] rtKey, int build) {
    return LIC_INVALID;
  }

  protected static int LIC_CHECK_DTKEY_VERSION(byte[] key, char version) {
    return LIC_INVALID;
  }

  protected static int LIC_CHECK_DTKEY_BLDDATE(byte[] key, int build) {
    return LIC_INVALID;
  }

  protected static int LIC_CHECK_EXPIRATION(byte[] key) {
    return LIC_INVALID;
  }

  protected static int LIC_VERSIG(byte[] key, byte[] nodeId, byte[] signature, byte[] segment) {
    return LIC_INVALID;
  }

  protected static int LIC_DATE_TO_BUILD_NUM(byte[] key) {
    return 0;
  }

  protected static int LIC_DAYS_TO_EXPIRATION(byte[] key) {
    return 0;
  }

  protected static boolean LIC_CLASS_VALID(byte keyClass) {
    return false;
  }

  protected static boolean LIC_CLASS_NOACTIVATION(byte keyClass) {
    return false;
  }

  protected static boolean LIC_CLASS_SINGLECONTROL(byte keyClass) {
    return false;
  }

  protected static boolean LIC_CLASS_EXPIRING(byte keyClass) {
    return false;
  }

  protected static boolean LIC_CLASS_EMBEDDABLE(byte keyClass) {
    return false;
  }

  // no runtime key is made: the output is left as it is
  protected static void LIC_MAKE_RTKEY(byte[] rtKey, byte[] licenseKey, byte[] segment) {
  }

  // the key bytes are left as they are: nothing is decoded
  protected static void decodeSegment(byte[] key, byte a, byte b) {
  }

  protected static void decodeLicenseKey(byte[] key, int offset) {
  }

  /**
   * A stable id of this machine: a hash of the host name and the first hardware address,
   * as 16 hexadecimal characters.
   */
  public static synchronized String LIC_GETNODEID() {
    if (nodeId != null) return nodeId;
    StringBuilder source = new StringBuilder();
    try {
      source.append(InetAddress.getLocalHost().getHostName());
    } catch (Exception e) {
      source.append(System.getenv("HOSTNAME"));
    }
    try {
      for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements(); ) {
        byte[] mac = e.nextElement().getHardwareAddress();
        if (mac != null && mac.length > 0) {
          source.append('/').append(toHex(mac));
          break;
        }
      }
    } catch (Exception e) {
      // no hardware address: the host name alone
    }
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(getBytes(source.toString()));
      nodeId = toHex(java.util.Arrays.copyOf(hash, 8));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    return nodeId;
  }

  private static String toHex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02X", x & 0xFF));
    return s.toString();
  }

  protected static byte[] getBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  protected static String getString(byte[] b, int offset, int length) {
    return new String(b, offset, length, java.nio.charset.StandardCharsets.ISO_8859_1);
  }
}
