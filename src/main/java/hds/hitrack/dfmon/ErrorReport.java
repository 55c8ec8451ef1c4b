/*
 * Constructing one logs and flushes the given exception through ErrorReporter.
 */
package hds.hitrack.dfmon;

final class ErrorReport extends ErrorReporter {
    ErrorReport(final RuntimeException x) {
        super(x);
    }
}
