package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Relays reports of other monitors. Relaying needs the HTTPS transport, so the relay does not run
 * yet and poll() has nothing to do.
 */
final class ReportRelay {
    static ReportRelay instance;
    private boolean running;
    private Date lastRun = new Date(0L);

    boolean isRunning() {
        return this.running;
    }

    int daysSinceRun() {
        return (int)((new Date().getTime() - this.lastRun.getTime()) / 86400000L);
    }

    void poll() {
        if (this.running) {
            this.lastRun = new Date();
        }
    }
}
