package hds.hitrack.dfmon;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and text formatting shared by the program.
 */
final class Formatter {
    static final int DATE_TIME = 0;
    static final int DATE_KEY = 1;
    static final int FILE_STAMP = 2;
    static final int TIME_ONLY = 3;
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyyMMdd", "yyMMddHHmmss", "HH:mm:ss" };
    private static SimpleDateFormat[] formats;

    static {
        resetTimeZone();
    }

    private Formatter() {
    }

    /**
     * Rebuilds the date formats so that they use the current default time zone.
     */
    static synchronized void resetTimeZone() {
        final SimpleDateFormat[] f = new SimpleDateFormat[PATTERNS.length];
        for (int i = 0; i < f.length; ++i) {
            f[i] = new SimpleDateFormat(PATTERNS[i], Locale.US);
        }
        formats = f;
    }

    static synchronized String formatDate(final Date date, final int form) {
        if (date == null) {
            return "";
        }
        return formats[form].format(date);
    }

    static String format(final String pattern, final Object... args) {
        return String.format(Locale.US, pattern, args);
    }

    static String element(final String tag, final Object value) {
        return "<" + tag + ">" + escape((value == null) ? null : value.toString()) + "</" + tag + ">\r\n";
    }

    static String escape(final String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String orBlank(final String text) {
        return (text == null) ? "" : text;
    }

    /**
     * The low width hex digits of value, upper case, zero padded.
     */
    static String toHex(final int value, final int width) {
        final String hex = String.format("%08X", value);
        return (width >= 8) ? hex : hex.substring(8 - width);
    }

    /**
     * Up to len bytes from off as text: printable ASCII as it is, any other byte as '.', or as
     * \xNN when hex is set.
     */
    static String toPrintable(final byte[] data, final int off, final int len, final boolean hex) {
        final StringBuilder sb = new StringBuilder();
        for (int i = off; data != null && i < off + len && i < data.length; ++i) {
            final int b = data[i] & 0xFF;
            if (b >= 32 && b < 127) {
                sb.append((char)b);
            }
            else if (hex) {
                sb.append("\\x").append(toHex(b, 2));
            }
            else {
                sb.append('.');
            }
        }
        return sb.toString();
    }

    /**
     * Writes text as ASCII into width bytes at index, padded with spaces (a null text leaves
     * spaces), and returns the index after the field.
     */
    static int writeField(final String text, final byte[] buf, final int index, final int width) {
        final byte[] b = orBlank(text).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < width; ++i) {
            buf[index + i] = (i < b.length) ? b[i] : (byte)32;
        }
        return index + width;
    }

    /**
     * Names of the network interfaces that are up and have an address; loopback ones only when
     * asked.
     */
    static String[] getLocalAddresses(final boolean loopback) {
        final List<String> names = new ArrayList<String>();
        try {
            for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && (loopback || !ni.isLoopback()) && ni.getInetAddresses().hasMoreElements()) {
                    names.add(ni.getName());
                }
            }
        }
        catch (SocketException x) {
            Log.log(12508, "Unable to list interfaces - " + x);
        }
        return names.toArray(new String[0]);
    }

    /**
     * The address of an interface name (IPv4 first), else the name looked up as a host; null when
     * neither works.
     */
    static InetAddress resolve(final String name) {
        try {
            final NetworkInterface ni = NetworkInterface.getByName(name);
            if (ni != null) {
                final List<InetAddress> all = Collections.list(ni.getInetAddresses());
                for (final InetAddress a : all) {
                    if (a instanceof Inet4Address) {
                        return a;
                    }
                }
                return all.isEmpty() ? null : all.get(0);
            }
            return InetAddress.getByName(name);
        }
        catch (SocketException | UnknownHostException x) {
            return null;
        }
    }

    static void pause(final int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException x) {
            Thread.currentThread().interrupt();
        }
    }
}
