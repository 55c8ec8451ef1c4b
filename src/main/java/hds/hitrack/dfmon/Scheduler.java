package hds.hitrack.dfmon;

/**
 * Task scheduler service of the monitor; it only logs its start.
 */
final class Scheduler {
    private Scheduler() {
    }

    static void start() {
        Log.log(12150, "Scheduler started");
    }
}
