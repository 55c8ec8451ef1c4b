package hds.hitrack.dfmon;

import java.util.Date;

/**
 * The day of the last transport sync, kept by ReportStore.
 */
final class SyncState {
    static SyncState instance;
    Date lastDate = new Date(0L);
}
