package RalveVex;

/** The license routines of PridaRix.LicenseBase under the names that this package calls. */
public class LicenseBase extends PridaRix.LicenseBase {
  protected static void scrambleKey(byte[] key, byte a, byte b) {
    decodeSegment(key, a, b);
  }

  protected static void decodeLicense(byte[] key, int offset) {
    decodeLicenseKey(key, offset);
  }
}
