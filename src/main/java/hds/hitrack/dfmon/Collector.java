package hds.hitrack.dfmon;

/**
 * Collector service of the monitor; it only keeps the monitor's service state.
 */
final class Collector {
    private static boolean running;

    private Collector() {
    }

    static synchronized void start() {
        running = true;
        Log.log(12150, "Collector started");
    }
}
