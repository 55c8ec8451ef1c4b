package hds.hitrack.dfmon;

/**
 * Poll counts of one device: update(-1) counts a poll that ended well, update(n) adds the n
 * objects received in a poll.
 */
final class DeviceStatistics {
    int polls;
    long objects;

    synchronized void update(final int n) {
        if (n < 0) {
            ++this.polls;
        }
        else {
            this.objects += n;
        }
    }
}
