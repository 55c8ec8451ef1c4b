package hds.hitrack.dfmon;

import java.util.Date;

/**
 * One monitor that this one has backed up.
 */
final class BackupEntry {
    Date startedAt;
    Date lastCall;
    Date takeOver;
    Date restore;
    String siteId;
    String url;
    int period;
    BackupState status = BackupState.BACKUP;
}
