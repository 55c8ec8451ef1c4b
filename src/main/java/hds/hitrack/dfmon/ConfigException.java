package hds.hitrack.dfmon;

/**
 * A configuration key is missing or its value cannot be used.
 */
final class ConfigException extends Exception {
    ConfigException(final String text) {
        super(text);
    }
}
