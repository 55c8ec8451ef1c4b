package hds.hitrack.dfmon;

import java.util.Date;

/**
 * A device polled over SNMP.
 */
final class SnmpDevice extends Device {
    final DeviceStatistics statistics = new DeviceStatistics();
    private PollHandler handler;

    SnmpDevice(final int flags) {
        super(flags);
    }

    String getField(final int n) {
        return this.getProperty(n);
    }

    void setField(final int n, final String value) {
        this.fields[n] = value;
    }

    /**
     * 15 is the severity of the last poll.
     */
    void setValue(final int n, final int value) {
        if (n == 15) {
            this.severity = value;
        }
    }

    /**
     * Takes the device's sysObjectID: one under the enterprises branch (1.3.6.1.4.1) gives the
     * device its poll handler and its model; anything else leaves it unidentified.
     */
    synchronized boolean identify(final String objectId) {
        if (!objectId.matches("1\\.3\\.6\\.1\\.4\\.1\\.\\d+(\\.\\d+)*")) {
            Log.write(30151, "Device " + this + " not identified by [" + Formatter.toPrintable(objectId.getBytes(), 0, 64, true) + "]");
            return false;
        }
        this.handler = new PollHandler(objectId);
        this.model = this.handler.getProperty(-2);
        return true;
    }

    synchronized PollHandler getHandler() {
        return this.handler;
    }

    /**
     * Identification starts at sysObjectID.
     */
    String getStartOid() {
        return "1.3.6.1.2.1.1.2";
    }

    /**
     * 8 polling, 9 done.
     */
    void setPollState(final int state) {
        this.pollState = state;
    }

    /**
     * Stops polling the device (state 6) with the status as the reason; the detail is not kept.
     */
    synchronized void disable(final String status, final String detailHtml) {
        this.flags = (this.flags & ~0xF) | 6;
        this.fields[5] = status;
        Log.write(30150, "Device " + this + " disabled: " + status);
    }

    void markPolled() {
        this.timestamps[9] = new Date();
    }

    void save() {
        ReportStore.save(this);
    }
}
