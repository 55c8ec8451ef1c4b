package hds.hitrack.dfmon;

/**
 * Background sweep service of the monitor (not in idle mode); it only keeps the monitor's service state.
 */
final class Sweeper {
    private static boolean running;

    private Sweeper() {
    }

    static synchronized void start() {
        running = true;
        Log.log(12150, "Sweeper started");
    }

    static synchronized void stop() {
        if (running) {
            running = false;
            Log.log(12151, "Sweeper stopped");
        }
    }
}
