package hds.hitrack.dfmon;

/**
 * What a poll handler found on a device: counts of errors and warnings, their messages, and
 * whether they call for an alert.
 */
final class PollResult {
    int errorCount;
    int warningCount;
    final StringBuffer message = new StringBuffer();
    boolean alert;
}
