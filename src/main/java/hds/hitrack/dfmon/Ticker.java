package hds.hitrack.dfmon;

/**
 * Counts the passes of the monitor loop.
 */
final class Ticker {
    static volatile long ticks;

    private Ticker() {
    }

    static void tick() {
        ++ticks;
    }
}
