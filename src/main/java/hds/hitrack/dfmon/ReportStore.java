package hds.hitrack.dfmon;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.Properties;

/**
 * The device store (HitDFmon.devices.csv, in the DeviceCsv format) and the program's small
 * state (HitDFmon.state: dates as milliseconds, device states) in the program's folder.
 */
final class ReportStore {
    static final String DEVICES = "HitDFmon.devices.csv";
    static final String STATE = "HitDFmon.state";
    // The state of a device (Device flags bits 0-3) that the device file's Enabled column can't
    // show, such as a disabled device, kept in the state under this prefix and the device's name.
    private static final String DEVICE_STATE = "DeviceState.";
    private static final Properties state = new Properties();
    private static boolean open;

    private ReportStore() {
    }

    /**
     * Opens the store; a fresh store starts without devices (import).
     */
    static synchronized void init(final boolean fresh) {
        state.clear();
        final File f = Config2.file(STATE);
        if (f.isFile()) {
            try (Reader in = new FileReader(f)) {
                state.load(in);
            }
            catch (IOException x) {
                Log.log(12540, "Unable to read " + STATE + " - " + x);
            }
        }
        if (state.getProperty("Created") == null) {
            state.setProperty("Created", Long.toString(new Date().getTime()));
        }
        if (state.getProperty("SyncDate") != null) {
            SyncState.instance = new SyncState();
            SyncState.instance.lastDate = getDate("SyncDate");
        }
        Device.clear();
        open = true;
        if (!fresh && Config2.file(DEVICES).isFile()) {
            new DeviceCsv().importFile(DEVICES);
        }
        for (Device d = Device.firstDevice(); d != null; d = d.next()) {
            final String s = state.getProperty(DEVICE_STATE + d.getProperty(0));
            if (s != null && (d.flags & 0xF) == 1) {
                d.flags = (d.flags & ~0xF) | Integer.parseInt(s);
            }
        }
    }

    private static synchronized Date getDate(final String key) {
        try {
            return new Date(Long.parseLong(state.getProperty(key, "0")));
        }
        catch (NumberFormatException x) {
            return new Date(0L);
        }
    }

    private static synchronized void setDate(final String key, final Date date) {
        state.setProperty(key, Long.toString(date.getTime()));
    }

    static Date getDataStoreDate() {
        return getDate("Created");
    }

    static Date getBackupDate() {
        return getDate("Backup");
    }

    static Date getLastDailyReport() {
        return getDate("LastDailyReport");
    }

    static void setLastDailyReport(final Date date) {
        setDate("LastDailyReport", date);
        save(null);
    }

    static synchronized String getState(final String key) {
        return state.getProperty(key);
    }

    static synchronized void removeState(final String key) {
        state.remove(key);
        save(null);
    }

    /**
     * The device file, or null while the store is closed.
     */
    static synchronized String getDataStoreName() {
        return open ? DEVICES : null;
    }

    /**
     * Writes the state and the devices; the object saved (SyncState, a device) is part of them.
     */
    static synchronized void save(final Object changed) {
        if (!open) {
            return;
        }
        if (SyncState.instance != null) {
            setDate("SyncDate", SyncState.instance.lastDate);
        }
        state.keySet().removeIf(k -> k.toString().startsWith(DEVICE_STATE));
        for (Device d = Device.firstDevice(); d != null; d = d.next()) {
            if ((d.getFlags() & 0xF) != 1 && (d.getFlags() & 0xF) != 3) {
                state.setProperty(DEVICE_STATE + d.getProperty(0), Integer.toString(d.getFlags() & 0xF));
            }
        }
        try (Writer out = new FileWriter(Config2.file(STATE))) {
            state.store(out, "HitDFmon state");
        }
        catch (IOException x) {
            Log.log(12541, "Unable to write " + STATE + " - " + x);
        }
        new DeviceCsv().export(DEVICES);
    }

    static synchronized void close() {
        save(null);
        open = false;
    }
}
