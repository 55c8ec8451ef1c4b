package hds.hitrack.dfmon;

/**
 * What applying a configuration form gave: whether a setting changed, or the key of the message
 * that refused the form.
 */
final class ConfigResult {
    final String errorKey;
    boolean changed;

    ConfigResult(final String errorKey) {
        this.errorKey = errorKey;
    }

    ConfigResult(final boolean changed) {
        this.errorKey = null;
        this.changed = changed;
    }
}
