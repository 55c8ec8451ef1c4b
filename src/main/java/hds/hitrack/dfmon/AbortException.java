package hds.hitrack.dfmon;

/**
 * Ends the monitor loop; thrown when a report is interrupted.
 */
final class AbortException extends RuntimeException {
    final boolean interrupted;

    AbortException(final boolean interrupted) {
        super("ABORTED");
        this.interrupted = interrupted;
    }
}
