package SyveLin;

/**
 * The license routines of PridaRix.LicenseBase under the names that this package calls.
 */
public class LicenseBase
    extends PridaRix.LicenseBase
{
    protected static void decodeKey(byte[] key, byte a, byte b)
    {
        decodeSegment(key, a, b);
    }

    protected static void normalizeKey(byte[] key, int offset)
    {
        decodeLicenseKey(key, offset);
    }
}
