package hds.hitrack.dfmon;

/**
 * The backup role of this monitor. Taking over for another monitor needs the HTTPS transport;
 * until then the monitor is PRIMARY.
 */
final class BackupService {
    static BackupService instance = new BackupService();
    private BackupState state = BackupState.PRIMARY;

    BackupState getState() {
        return this.state;
    }

    void start() {
        Log.log(12152, "Backup service: " + this.state);
    }
}
