package hds.hitrack.dfmon;

/**
 * PRIMARY: this monitor reports itself; BACKUP: it stands in for another; RECOVERED: the other
 * is back.
 */
enum BackupState {
    PRIMARY,
    BACKUP,
    RECOVERED
}
