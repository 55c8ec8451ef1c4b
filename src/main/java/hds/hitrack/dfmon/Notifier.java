package hds.hitrack.dfmon;

/**
 * Notification service of the monitor; it only keeps the monitor's service state.
 */
final class Notifier {
    private static boolean running;

    private Notifier() {
    }

    static synchronized void start() {
        running = true;
        Log.log(12150, "Notifier started");
    }

    static synchronized void stop() {
        if (running) {
            running = false;
            Log.log(12151, "Notifier stopped");
        }
    }
}
