package hds.hitrack.dfmon;

/**
 * A device type: its name and its type bits (family 0xF000, type 0x0FF0).
 */
final class DeviceType {
    private final String name;
    private final int flags;

    DeviceType(final String name, final int flags) {
        this.name = name;
        this.flags = flags;
    }

    String getName() {
        return this.name;
    }

    int getFlags() {
        return this.flags;
    }
}
