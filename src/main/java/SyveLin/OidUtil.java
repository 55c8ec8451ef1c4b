package SyveLin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the components and the core: byte ranges, text to bytes in a named
 * charset, OID comparison and string splitting.
 */
public class OidUtil {
	/**
	 * Copies len bytes of src starting at off; null stays null.
	 */
	public static byte[] copyRange(byte[] src, int off, int len) {
		return PridaRix.ByteUtil.slice(src, off, len);
	}

	/**
	 * Encodes s in the named charset (UTF-8 when none is named); null stays null.
	 */
	public static byte[] toBytes(String s, String charset) {
		if (s == null)
			return null;
		try {
			return s.getBytes(isNullOrEmpty(charset) ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException ex) {
			throw new EccRuntimeException(ex, 0, "Unsupported charset: " + charset);
		}
	}

	/**
	 * True when both are null, or both name the same OID; a leading dot is ignored.
	 */
	public static boolean isEqual(String oid1, String oid2) {
		if (oid1 == null || oid2 == null)
			return oid1 == oid2;
		return trimDot(oid1).equals(trimDot(oid2));
	}

	private static String trimDot(String oid) {
		oid = oid.trim();
		return oid.startsWith(".") ? oid.substring(1) : oid;
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits s at each occurrence of sep. Pieces are trimmed when trim is set, and empty pieces
	 * are left out when dropEmpty is set. A null s gives no pieces.
	 */
	public static String[] split(String s, String sep, boolean trim, boolean dropEmpty) {
		List<String> parts = new ArrayList<String>();
		if (s == null)
			return new String[0];
		int start = 0;
		while (true) {
			int end = s.indexOf(sep, start);
			String part = end < 0 ? s.substring(start) : s.substring(start, end);
			if (trim)
				part = part.trim();
			if (!dropEmpty || part.length() > 0)
				parts.add(part);
			if (end < 0)
				break;
			start = end + sep.length();
		}
		return parts.toArray(new String[0]);
	}
}
