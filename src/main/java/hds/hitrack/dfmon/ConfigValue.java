package hds.hitrack.dfmon;

/**
 * One configuration entry. A value set by the program stays over later reloads of the file.
 */
final class ConfigValue {
    final String key;
    String value;
    boolean runtime;

    ConfigValue(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    void set(final String value) {
        this.value = value;
        this.runtime = true;
    }
}
