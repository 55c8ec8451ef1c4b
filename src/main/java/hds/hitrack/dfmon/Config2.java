package hds.hitrack.dfmon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The configuration file: "Key = value" lines, '#' starts a comment line. Keys are looked up
 * without regard to letter case.
 */
final class Config2 {
    // Folder of the program's own files (log, store, reports); null is the working folder.
    static File dir;
    private static String fileName = "HitDFmon.config";
    private static Map<String, ConfigValue> values = new HashMap<String, ConfigValue>();

    private Config2() {
    }

    /**
     * A relative name is taken in the program's folder.
     */
    static File file(final String name) {
        final File f = new File(name);
        return f.isAbsolute() ? f : new File(dir, name);
    }

    static File getFile() {
        return file(fileName);
    }

    static synchronized List<ConfigValue> entries() {
        return new ArrayList<ConfigValue>(values.values());
    }

    static void setConfigFile(final String name) {
        fileName = name;
    }

    /**
     * Reads the current configuration file. A missing file leaves every key at its default.
     */
    static synchronized void load() {
        final Map<String, ConfigValue> read = new HashMap<String, ConfigValue>();
        try (BufferedReader in = new BufferedReader(new FileReader(file(fileName)))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                final int eq = line.indexOf('=');
                if (line.startsWith("#") || eq <= 0) {
                    continue;
                }
                final String key = line.substring(0, eq).trim();
                read.put(key.toLowerCase(Locale.ROOT), new ConfigValue(key, line.substring(eq + 1).trim()));
            }
        }
        catch (IOException x) {
            if (file(fileName).isFile()) {
                Log.log(12530, "CONFIGURATION FILE " + fileName + " NOT READ - " + x.getMessage());
                return;
            }
            read.clear();
        }
        for (final ConfigValue v : values.values()) {
            if (v.runtime) {
                read.put(v.key.toLowerCase(Locale.ROOT), v);
            }
        }
        values = read;
    }

    /**
     * Loads the configuration file set by setConfigFile and records the start time.
     */
    static void initialize() {
        if (!file(fileName).isFile()) {
            Log.log(12530, "CONFIGURATION FILE " + fileName + " NOT FOUND - DEFAULTS USED");
        }
        load();
        final ConfigValue start = new ConfigValue("StartTime", null);
        start.set(Formatter.formatDate(new Date(), Formatter.DATE_TIME));
        synchronized (Config2.class) {
            values.put("starttime", start);
        }
    }

    /**
     * True when the file was modified after the given time.
     */
    static boolean changedSince(final Date time) {
        return file(fileName).lastModified() > time.getTime();
    }

    /**
     * Rereads the file when it changed after the last check, and then returns true.
     */
    static boolean isDue(final Date lastCheck) {
        if (!changedSince(lastCheck)) {
            return false;
        }
        load();
        return true;
    }

    private static synchronized ConfigValue find(final String key) {
        return values.get(key.toLowerCase(Locale.ROOT));
    }

    static String getString(final String key, final String defaultValue) {
        final ConfigValue v = find(key);
        return (v == null) ? defaultValue : v.value;
    }

    static int getInt(final String key, final int defaultValue) {
        try {
            return Integer.parseInt(getString(key, "").trim());
        }
        catch (NumberFormatException x) {
            return defaultValue;
        }
    }

    /**
     * yes, true, on and 1 are true; anything else, or no entry, is false.
     */
    static boolean getBoolean(final String key) {
        final String v = getString(key, "no").trim();
        return v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on") || v.equals("1");
    }

    /**
     * A required key: throws when the file does not set it.
     */
    static ConfigValue getEntry(final String key) throws ConfigException {
        final ConfigValue v = find(key);
        if (v == null) {
            throw new ConfigException("REQUIRED CONFIGURATION KEY " + key + " NOT SET");
        }
        return v;
    }

    static String getValue(final String key) throws ConfigException {
        return getEntry(key).value;
    }

    /**
     * A setting that is not in the file reads as NOT_SET.
     */
    static String getSetting(final String key) throws ConfigException {
        return getString(key, "NOT_SET");
    }

    static int getIntSetting(final String key) throws ConfigException {
        try {
            return Integer.parseInt(getValue(key).trim());
        }
        catch (NumberFormatException x) {
            throw new ConfigException("CONFIGURATION KEY " + key + " IS NOT A NUMBER");
        }
    }

    /**
     * The runtime license of component n (1 FTP, 2 SNMP), key License1, License2, ...
     */
    static String getLicense(final int n) {
        return getString("License" + n, "");
    }

    /**
     * Tests bits of the DebugMask key.
     */
    static boolean isLogEnabled(final int mask) {
        return (getInt("DebugMask", 0) & mask) != 0;
    }

    static boolean isEventLevel(final int mask) {
        return isLogEnabled(mask);
    }

    static boolean isDebug(final int mask) {
        return isLogEnabled(mask);
    }

    static boolean isLevelEnabled(final int mask) {
        return isLogEnabled(mask);
    }
}
