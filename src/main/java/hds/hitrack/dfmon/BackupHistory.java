package hds.hitrack.dfmon;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The monitors backed up lately; entries without a call for 30 days are dropped.
 */
final class BackupHistory {
    static final List<BackupEntry> entries = Collections.synchronizedList(new LinkedList<BackupEntry>());

    private BackupHistory() {
    }

    static void purge() {
        final long oldest = new Date().getTime() - 30L * 86400000L;
        entries.removeIf(e -> e.lastCall == null || e.lastCall.getTime() < oldest);
    }
}
