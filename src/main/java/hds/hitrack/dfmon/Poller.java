package hds.hitrack.dfmon;

/**
 * Polls one device at a time for a poll group.
 */
abstract class Poller {
    final int pollId;
    String pollIdText;
    PollConfig baseConfig;
    int pollWindowBase;
    private String lastStatus;

    Poller(final int pollId) {
        this.pollId = pollId;
        this.pollIdText = "P" + pollId;
    }

    void finishSetup() {
        Log.write(12140, "Poller " + this.pollIdText + " ready for " + this.baseConfig);
    }

    /**
     * Poll detail, logged with DebugMask bit 1024.
     */
    void logPoll(final String text) {
        if (Config2.isLogEnabled(1024)) {
            Log.write(12141, this.pollIdText + ": " + text);
        }
    }

    /**
     * Logs a status when it differs from the last one reported, and then returns true.
     */
    protected boolean reportStatus(final int level, final String status, final String detail) {
        if (status.equals(this.lastStatus)) {
            return false;
        }
        this.lastStatus = status;
        Log.write(12142, this.pollIdText + " [" + level + "] " + status + ((detail == null) ? "" : " - " + detail));
        return true;
    }

    public abstract void poll(Device device);
}
