package hds.hitrack.dfmon;

import java.util.Date;

/**
 * A device waiting in the daily report, with its tries.
 */
final class DeviceReportTask {
    final Device device;
    int attempts;
    Date lastAttempt = new Date(0L);

    DeviceReportTask(final Device device) {
        this.device = device;
    }
}
