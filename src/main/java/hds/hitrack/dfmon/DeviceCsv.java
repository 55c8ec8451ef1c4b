/*
 * Moves devices between the device store and comma-delimited text. importFile reads line by line,
 * splits each line with split, builds a Device with toDevice and appends it through Device.add.
 * export walks the store from Device.firstDevice and writes one toRow line per device. toDevice
 * and toRow map the same columns onto device fields and flag bits, in opposite directions.
 */
package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Imports devices from, and exports them to, a comma-delimited file: a header line and one
 * device a line, in the columns of HEADER. LastActivity may be left out on import.
 */
final class DeviceCsv {
    static final String HEADER = "Name,Location,Group,Serial,SiteId,Type,IP1,IP2,SecurityId,Enabled,CommErrorReporting,Trace,UseSSL,SoftSerial,DumpAcquisition,NIC1,NIC2,LastActivity";
    private static final String[] COMM_ERROR = { "Default", "No", "Local", "Yes" };

    /**
     * Adds every valid row to the store; a malformed row is logged and skipped.
     */
    void importFile(final String name) {
        int line = 0;
        int loaded = 0;
        int rejected = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(Config2.file(name)))) {
            String text;
            while ((text = in.readLine()) != null) {
                ++line;
                if (text.trim().length() == 0 || (line == 1 && text.regionMatches(true, 0, "Name,", 0, 5))) {
                    continue;
                }
                try {
                    Device.add(this.toDevice(split(text)));
                    ++loaded;
                }
                catch (IllegalArgumentException x) {
                    // A rejected row stops nothing, and rows before and after it stay loaded.
                    ++rejected;
                    Log.log(12921, name + " LINE " + line + " REJECTED - " + x.getMessage());
                }
            }
        }
        catch (IOException x) {
            Log.log(12920, "UNABLE TO READ " + name + " - " + x);
            // A read error skips the summary, but devices already added stay in the store.
            return;
        }
        Log.log(12135, "Loaded " + loaded + " devices from " + name + ", " + rejected + " rejected");
    }

    void export(final String name) {
        try (Writer out = new FileWriter(Config2.file(name))) {
            out.write(HEADER + "\r\n");
            for (Device d = Device.firstDevice(); d != null; d = d.next()) {
                out.write(this.toRow(d) + "\r\n");
            }
        }
        catch (IOException x) {
            Log.log(12922, "UNABLE TO WRITE " + name + " - " + x);
        }
    }

    private Device toDevice(final List<String> c) {
        // A row has 17 columns when LastActivity is left out and 18 with it, so 16 commas give 17
        // columns.
        if (c.size() < 17 || c.size() > 18) {
            throw new IllegalArgumentException(c.size() + " COLUMNS, 17 OR 18 EXPECTED");
        }
        if (c.get(0).length() == 0) {
            throw new IllegalArgumentException("NO NAME");
        }
        final DeviceType type = DeviceTypes.forName(c.get(5));
        if (type == null) {
            throw new IllegalArgumentException("UNKNOWN TYPE '" + c.get(5) + "'");
        }
        if (c.get(6).length() == 0) {
            throw new IllegalArgumentException("NO IP1 ADDRESS");
        }
        int comm = 0;
        // The matching index in COMM_ERROR becomes the reporting value. "Local" is 2, and shifted
        // by 28 it gives 0x20000000. A blank value matches nothing and is rejected.
        while (comm < COMM_ERROR.length && !COMM_ERROR[comm].equalsIgnoreCase(c.get(10))) {
            ++comm;
        }
        if (comm == COMM_ERROR.length) {
            throw new IllegalArgumentException("COMM ERROR REPORTING '" + c.get(10) + "'");
        }
        // The type supplies bits 4-15. Enabled is required: True sets state 1 and False sets state
        // 3, not monitored.
        int flags = type.getFlags() | (flag(c.get(9), true) ? 1 : 3) | (comm << 28);
        flags |= flag(c.get(11), false) ? 0x1000000 : 0;
        // sslBit reads the type bits, which were already set on the line above.
        flags |= flag(c.get(12), false) ? sslBit(flags) : 0;
        flags |= flag(c.get(13), false) ? 0x80000 : 0;
        final Device d = ((flags & 0xF000) == DeviceTypes.SNMP) ? new SnmpDevice(flags) : new Device(flags);
        for (int i = 0; i < 5; ++i) {
            d.fields[i] = blankToNull(c.get(i));
        }
        d.fields[19] = blankToNull(c.get(8));
        d.dumpAcquisition = blankToNull(c.get(14));
        for (int i = 0; i < 2; ++i) {
            // Each NIC is made before its port so that the port can take it. Port i reads column
            // 6+i, and NIC i reads column 15+i.
            d.nics[i] = (c.get(15 + i).length() == 0) ? null : new AddressResolver(c.get(15 + i));
            d.ports[i] = (c.get(6 + i).length() == 0) ? null : new DevicePort(c.get(6 + i), d.nics[i]);
        }
        // A blank or missing LastActivity leaves timestamp 9 at the epoch value set by the Device
        // constructor.
        if (c.size() == 18 && c.get(17).length() > 0) {
            try {
                d.timestamps[9] = lastActivityFormat().parse(c.get(17));
            }
            catch (ParseException x) {
                throw new IllegalArgumentException("LAST ACTIVITY '" + c.get(17) + "'");
            }
        }
        return d;
    }

    private String toRow(final Device d) {
        final int f = d.getFlags();
        // Only state 3 exports as False. Every other state, failed or inactive included, exports
        // as True and imports back as state 1. An epoch timestamp exports as a blank LastActivity.
        final String[] c = { d.getProperty(0), d.getProperty(1), d.getProperty(2), d.getProperty(3), d.getProperty(4), d.getProperty(-30), d.getAttribute("IP1"), d.getAttribute("IP2"), d.getProperty(19), ((f & 0xF) == 3) ? "False" : "True", COMM_ERROR[(f >>> 28) & 3], ((f & 0x1000000) != 0) ? "True" : "False", ((f & sslBit(f)) != 0) ? "True" : "False", ((f & 0x80000) != 0) ? "True" : "False", d.getDumpAcquisition(), (d.getNic(1) == null) ? null : d.getNic(1).getAddressText(), (d.getNic(2) == null) ? null : d.getNic(2).getAddressText(), (d.getTimestamp(9).getTime() == 0L) ? null : lastActivityFormat().format(d.getTimestamp(9)) };
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < c.length; ++i) {
            final String v = Formatter.orBlank(c[i]);
            if (i > 0) {
                sb.append(',');
            }
            // A value holding a comma or quote is quoted, with its quotes doubled, so split reads
            // it back: a"b becomes "a""b".
            if (v.indexOf(',') >= 0 || v.indexOf('"') >= 0) {
                sb.append('"').append(v.replace("\"", "\"\"")).append('"');
            }
            else {
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * LastActivity is read and written in the zone that the monitor runs in (TimeZoneName when it
     * is set), also before the monitor sets that zone as the default.
     */
    private static SimpleDateFormat lastActivityFormat() {
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final String tz = Config2.getString("TimeZoneName", "");
        if (tz.length() > 0) {
            f.setTimeZone(TimeZone.getTimeZone(tz));
        }
        return f;
    }

    /**
     * Storage devices keep SSL in bit 21, the others in bit 20.
     */
    private static int sslBit(final int flags) {
        return ((flags & 0xF000) == DeviceTypes.DF) ? 0x200000 : 0x100000;
    }

    private static boolean flag(final String text, final boolean required) {
        if (text.equalsIgnoreCase("True")) {
            return true;
        }
        // Optional flags read a blank as False. The required Enabled column rejects a blank.
        if (text.equalsIgnoreCase("False") || (!required && text.length() == 0)) {
            return false;
        }
        throw new IllegalArgumentException("'" + text + "' IS NOT TRUE OR FALSE");
    }

    private static String blankToNull(final String text) {
        return (text.length() == 0) ? null : text;
    }

    /**
     * Splits one line; a quoted value may hold commas and doubled quotes.
     */
    static List<String> split(final String line) {
        final List<String> out = new ArrayList<String>();
        final StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); ++i) {
            final char ch = line.charAt(i);
            if (quoted) {
                // Inside quotes, a doubled quote gives one quote and a single quote ends the
                // quoting. For example, a,"b,c","""" splits into a, b,c and a lone quote.
                if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    sb.append('"');
                    ++i;
                }
                else if (ch == '"') {
                    quoted = false;
                }
                else {
                    sb.append(ch);
                }
            }
            else if (ch == '"') {
                quoted = true;
            }
            else if (ch == ',') {
                // Trimming comes after unquoting, so spaces inside quotes at a value's edges are
                // trimmed too.
                out.add(sb.toString().trim());
                sb.setLength(0);
            }
            else {
                sb.append(ch);
            }
        }
        // The last value is always added: an empty line gives one empty column, and a trailing
        // comma gives an empty last column.
        out.add(sb.toString().trim());
        return out;
    }
}
