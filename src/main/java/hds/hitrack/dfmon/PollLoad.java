package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Devices polled in the last pass of a poll group, and the most in one pass with its time.
 */
final class PollLoad {
    private int current;
    private int max;
    private Date maxTime = new Date(0L);

    synchronized void record(final int polled) {
        this.current = polled;
        if (polled > this.max) {
            this.max = polled;
            this.maxTime = new Date();
        }
    }

    synchronized int getCurrent() {
        return this.current;
    }

    synchronized int getMax() {
        return this.max;
    }

    synchronized Date getMaxTime() {
        return this.maxTime;
    }
}
