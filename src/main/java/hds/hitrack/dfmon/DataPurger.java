package hds.hitrack.dfmon;

import java.io.File;
import java.util.Date;

/**
 * Deletes report files that waited in the outbox more than PurgeDays days (default 30).
 */
final class DataPurger {
    private DataPurger() {
    }

    static void purge() {
        final long oldest = new Date().getTime() - Config2.getInt("PurgeDays", 30) * 86400000L;
        final File[] files = Config2.file(FileReport.OUTBOX).listFiles();
        if (files == null) {
            return;
        }
        for (final File f : files) {
            if (f.lastModified() < oldest) {
                Log.log(12129, "Purge Report " + f.getName() + " ? " + f.delete());
            }
        }
    }
}
