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
    private Device current;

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
     * Polls one device for its group.
     */
    final void pollDevice(final Device device) {
        this.current = device;
        this.lastStatus = null;
        try {
            this.poll(device);
        }
        finally {
            this.current = null;
        }
    }

    /**
     * Logs a status when it differs from the last one reported in this poll, and then returns
     * true. Level 2 (no answer, a failed poll) marks a monitored device failed (state 4); any
     * other level marks a failed one OK again.
     */
    protected boolean reportStatus(final int level, final String status, final String detail) {
        if (status.equals(this.lastStatus)) {
            return false;
        }
        this.lastStatus = status;
        Log.write(12142, this.pollIdText + " [" + level + "] " + status + ((detail == null) ? "" : " - " + detail));
        final Device d = this.current;
        if (d != null) {
            synchronized (d) {
                if ((d.flags & 0xF) == ((level == 2) ? 1 : 4)) {
                    d.flags = (d.flags & ~0xF) | ((level == 2) ? 4 : 1);
                }
            }
        }
        return true;
    }

    public abstract void poll(Device device);
}
