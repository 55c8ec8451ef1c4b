/*
 * Collects the HiTrack daily logs (names like HiTrack plus eight digits plus .log) from the
 * program folder, the configuration file and the device store into one zip held in memory.
 * writeZip builds the archive, publishes its bytes as the latest zip under the class lock and adds
 * a count line to the caller's status buffer. writeRequest then writes those bytes to
 * ServiceZip.zip and logs an IOException instead of throwing it.
 */
package hds.hitrack.dfmon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A zip of the logs, the configuration and the device store for service. writeRequest answers a
 * ServiceZip.Request file by writing ServiceZip.zip.
 */
final class ServiceZip {
    static final String ZIP = "ServiceZip.zip";
    private static byte[] zipBytes = new byte[0];
    private final StringBuffer status;

    ServiceZip(final StringBuffer status) {
        this.status = status;
    }

    static synchronized byte[] getZipBytes() {
        return zipBytes;
    }

    void writeZip() throws IOException {
        Log.flush();
        final List<File> files = new ArrayList<File>();
        // listFiles gives null when the folder can't be listed; the loop's null test then adds no
        // logs.
        final File[] logs = Config2.file(".").listFiles((d, n) -> n.matches("HiTrack\\d{8}\\.log"));
        for (int i = 0; logs != null && i < logs.length; ++i) {
            files.add(logs[i]);
        }
        files.add(Config2.getFile());
        files.add(Config2.file(ReportStore.DEVICES));
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (final File f : files) {
                // Paths that are not files, such as a device store not yet written, are skipped
                // and not counted.
                if (f.isFile()) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    ++count;
                }
            }
        }
        // Same lock as the static synchronized getZipBytes, so a reader gets either the old array
        // or the whole new one.
        synchronized (ServiceZip.class) {
            zipBytes = bytes.toByteArray();
        }
        this.status.append("Service zip of " + count + " files, " + zipBytes.length + " bytes");
    }

    void writeRequest() {
        try {
            this.writeZip();
            Files.write(Config2.file(ZIP).toPath(), getZipBytes());
            Log.log(12137, "Service request answered: " + ZIP + " - " + this.status);
        }
        catch (IOException x) {
            Log.log(12542, "SERVICE ZIP FAILED - " + x);
        }
    }
}
