package hds.hitrack.dfmon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A report file. Its content is staged in the outbox folder (zipped when compressed, with the
 * fields and records in the zip comment) and sent through the transports; a report that no
 * transport took waits there and is sent again by flushAll.
 * Fields: 4 remote name, 6 local file, 7 and 12 site, 8 instance, 19 segment file, 20 report
 * name, 22 description.
 */
final class FileReport {
    static final String OUTBOX = "outbox";
    private static final List<FileReport> pending = new ArrayList<FileReport>();
    private static long lastFlush;
    private static char lastType = 'Z';
    private static int unique;
    private final Map<Integer, String> fields = new HashMap<Integer, String>();
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private final List<String> records = new ArrayList<String>();
    private final char kind;
    private boolean compressed;
    private int segment;
    long size;

    /**
     * The name template may hold <timestamp> and <unique>.
     */
    FileReport(final Object owner, final String nameTemplate, final char kind) {
        this.kind = kind;
        final String name;
        synchronized (FileReport.class) {
            unique = (unique + 1) % 10000;
            name = nameTemplate.replace("<timestamp>", Formatter.formatDate(new Date(), Formatter.FILE_STAMP)).replace("<unique>", Formatter.format("%d%04d", ProcessHandle.current().pid() % 1000, unique));
        }
        this.set(20, name);
        this.set(4, name);
    }

    /**
     * A report file left in the outbox.
     */
    private FileReport(final File staged) {
        this.kind = 'R';
        this.set(20, staged.getName());
        this.set(4, staged.getName());
        this.set(6, staged.getPath());
        this.size = staged.length();
    }

    static void startService() {
        final File[] left = Config2.file(OUTBOX).listFiles((d, n) -> !n.contains(".seg"));
        if (!Config2.file(OUTBOX).isDirectory() && !Config2.file(OUTBOX).mkdirs()) {
            Log.log(12235, "UNABLE TO CREATE " + OUTBOX);
        }
        synchronized (pending) {
            for (int i = 0; left != null && i < left.length; ++i) {
                pending.add(new FileReport(left[i]));
            }
        }
    }

    static int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /**
     * Sends the waiting reports again, at most every RetryInterval seconds (default 300).
     */
    static void flushAll() {
        synchronized (pending) {
            if (pending.isEmpty() || new Date().getTime() - lastFlush < Config2.getInt("RetryInterval", 300) * 1000L) {
                return;
            }
            lastFlush = new Date().getTime();
            Agent.beginReport();
            pending.removeIf(r -> !new File(r.get(6)).isFile() || r.deliver());
            Agent.endReport();
        }
    }

    static synchronized char nextReportType() {
        lastType = (lastType == 'Z') ? 'A' : (char)(lastType + 1);
        return lastType;
    }

    static String headerFor(final char type) {
        return "<ReportHeader type='" + type + "'/>";
    }

    String get(final int n) {
        return this.fields.get(n);
    }

    void set(final int n, final String value) {
        this.fields.put(n, value);
    }

    void setField(final int n, final String value) {
        this.set(n, value);
    }

    void setCompressed(final boolean compressed) {
        this.compressed = compressed;
    }

    void write(final byte[] data) throws IOException {
        this.content.write(data);
    }

    void write(final byte[] data, final int offset, final int length) throws IOException {
        this.content.write(data, offset, length);
    }

    /**
     * The text content, as UTF-16.
     */
    void setContent(final String text) {
        this.content.reset();
        this.content.writeBytes(text.getBytes(StandardCharsets.UTF_16));
    }

    /**
     * Records where the report type marker sits in the content.
     */
    void writeRecord(final int offset, final char type, final int flags) {
        this.records.add(offset + ":" + type + ":" + flags);
    }

    /**
     * Stages the report and sends it through the transports; kept for a retry when none took it.
     */
    void send() throws IOException {
        final String name = this.get(20);
        if (this.compressed && !name.endsWith(".zip")) {
            this.set(4, name + ".zip");
        }
        final File f = Config2.file(OUTBOX + File.separator + this.get(4));
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            if (this.compressed) {
                final ZipOutputStream zip = new ZipOutputStream(out);
                final StringBuilder comment = new StringBuilder("kind=" + this.kind);
                for (final int n : new int[] { 7, 8, 12, 22 }) {
                    comment.append(';').append(n).append('=').append(Formatter.orBlank(this.get(n)));
                }
                comment.append(";records=").append(String.join(",", this.records));
                zip.setComment(comment.toString());
                zip.putNextEntry(new ZipEntry(name));
                this.content.writeTo(zip);
                zip.finish();
            }
            else {
                this.content.writeTo(out);
            }
        }
        this.set(6, f.getPath());
        this.size = f.length();
        if (!this.deliver()) {
            Log.log(12236, "Report " + this.get(4) + " not sent, kept for a retry");
            synchronized (pending) {
                pending.add(this);
            }
        }
    }

    private boolean deliver() {
        if (!Agent.sendAll(this)) {
            return false;
        }
        new File(this.get(6)).delete();
        return true;
    }

    /**
     * Cuts the next piece of at most max bytes into a segment file (field 19, replacing the last
     * one) and returns its remote name; null after the last piece. An empty field 19 starts again
     * at the first piece.
     */
    String nextSegment(final long max) throws IOException {
        final String old = this.get(19);
        if (old == null || old.length() == 0) {
            this.segment = 0;
        }
        final long from = this.segment * max;
        if (from >= this.size) {
            return null;
        }
        if (old != null && old.length() > 0) {
            new File(old).delete();
        }
        ++this.segment;
        final byte[] piece = new byte[(int)Math.min(max, this.size - from)];
        try (RandomAccessFile in = new RandomAccessFile(this.get(6), "r")) {
            in.seek(from);
            in.readFully(piece);
        }
        final String remote = this.get(4) + Formatter.format(".seg%03d", this.segment);
        final File part = new File(this.get(6) + Formatter.format(".seg%03d", this.segment));
        this.set(19, part.getPath());
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(piece);
        }
        return remote;
    }

    @Override
    public String toString() {
        return Formatter.orBlank(this.get(4));
    }
}
