package hds.hitrack.dfmon;

/**
 * Poll counts of one device: update(n) records a poll of n objects, a negative n a failed one.
 */
final class DeviceStatistics {
    int polls;
    int failures;
    long objects;

    synchronized void update(final int n) {
        if (n < 0) {
            ++this.failures;
        }
        else {
            ++this.polls;
            this.objects += n;
        }
    }
}
