package hds.hitrack.dfmon;

/**
 * A security entry: value 0 is its id, the others come from its configuration line.
 */
class Security implements SecurityInterface {
    private final int type;
    private final String[] values;

    Security(final int type, final String... values) {
        this.type = type;
        this.values = values;
    }

    @Override
    public int getType() {
        return this.type;
    }

    String getValue(final int n) {
        return (n < this.values.length) ? this.values[n] : "";
    }

    long getNumber(final int n) {
        try {
            return Long.parseLong(this.getValue(n).trim());
        }
        catch (NumberFormatException x) {
            return 0L;
        }
    }
}
