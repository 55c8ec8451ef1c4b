package hds.hitrack.dfmon;

/**
 * What SnmpPoll does with a handler result r, at TABLE[r - 1]: 1 go on, 2 go on after a request
 * that was not sent (a stored object ends the poll), 3 the poll is done, 4 the poll failed. The
 * results of PollHandler are these outcomes themselves.
 */
final class ResultMap {
    static final int[] TABLE = { 1, 2, 3, 4 };

    private ResultMap() {
    }
}
