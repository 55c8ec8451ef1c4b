package hds.hitrack.dfmon;

/**
 * Task scheduler service of the monitor; it only keeps the monitor's service state.
 */
final class Scheduler {
    private static boolean running;

    private Scheduler() {
    }

    static synchronized void start() {
        running = true;
        Log.log(12150, "Scheduler started");
    }
}
