package hds.hitrack.dfmon;

/**
 * Logs an unexpected exception with its stack trace.
 */
class ErrorReporter {
    ErrorReporter(final RuntimeException x) {
        Log.log(12999, x, "UNEXPECTED EXCEPTION - " + x);
        Log.flush();
    }
}
