package hds.hitrack.dfmon;

/**
 * Collector service of the monitor; it only logs its start.
 */
final class Collector {
    private Collector() {
    }

    static void start() {
        Log.log(12150, "Collector started");
    }
}
