/*
 * Log and its alias write queue timestamped, numbered lines in memory; they reach disk only when
 * flush appends the buffer to the day's file. Rotate trims old files by name.
 */
package hds.hitrack.dfmon;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;

/**
 * The program log, HiTrack<yyyyMMdd>.log in the program's folder. Lines are buffered and written
 * by flush(); a new day starts a new file.
 */
final class Log {
    private static final StringBuilder buffer = new StringBuilder();

    private Log() {
    }

    static void log(final int id, final String text) {
        final String time = Formatter.formatDate(new Date(), Formatter.DATE_TIME);
        synchronized (buffer) {
            buffer.append(time).append(" [").append(id).append("] ").append(text).append("\r\n");
        }
    }

    static void log(final int id, final Throwable x, final String text) {
        final StringWriter trace = new StringWriter();
        x.printStackTrace(new PrintWriter(trace));
        // The stack trace follows a line break in the same entry, under the same id.
        log(id, text + "\r\n" + trace);
    }

    static void write(final int id, final String text) {
        log(id, text);
    }

    static File currentFile() {
        return Config2.file("HiTrack" + Formatter.formatDate(new Date(), Formatter.DATE_KEY) + ".log");
    }

    static void flush() {
        synchronized (buffer) {
            if (buffer.length() == 0) {
                return;
            }
            // The file opens in append mode and its name is picked at flush time, so lines logged
            // before midnight but flushed after it land in the new day's file.
            try (Writer out = new FileWriter(currentFile(), true)) {
                out.write(buffer.toString());
                // The buffer is cleared only after a good write, so after an IOException the lines
                // stay for the next flush.
                buffer.setLength(0);
            }
            catch (IOException x) {
                System.err.println("Log not written: " + x);
            }
        }
    }

    /**
     * Deletes the oldest log files, keeping the newest KeepLogFiles (default 14).
     */
    static void rotate() {
        final int keep = Config2.getInt("KeepLogFiles", 14);
        final File[] logs = Config2.file(".").listFiles((d, name) -> name.matches("HiTrack\\d{8}\\.log"));
        if (logs == null || logs.length <= keep) {
            return;
        }
        // The yyyyMMdd names sort in date order, so the first entries are the oldest; 16 files
        // with keep 14 deletes two.
        Arrays.sort(logs);
        for (int i = 0; i < logs.length - keep; ++i) {
            log(12126, "Delete Log " + logs[i].getName() + " ? " + logs[i].delete());
        }
    }
}
