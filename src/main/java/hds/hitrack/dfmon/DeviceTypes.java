/*
 * Keeps the table of known device types, filled by init and looked up by type bits or by name;
 * every method locks the class, so a lookup never sees the list halfway through a rebuild. Until
 * init runs the list is empty, so forFlags gives Unknown and forName gives null.
 */
package hds.hitrack.dfmon;

import java.util.ArrayList;
import java.util.List;

/**
 * The device types. Families: 0x1000 storage (DF), 0x2000 SNMP, 0x3000 software.
 */
final class DeviceTypes {
    static final int DF = 0x1000;
    static final int SNMP = 0x2000;
    static final int SOFTWARE = 0x3000;
    private static final DeviceType UNKNOWN = new DeviceType("Unknown", 0);
    private static final List<DeviceType> types = new ArrayList<DeviceType>();

    private DeviceTypes() {
    }

    static synchronized void init() {
        types.clear();
        types.add(new DeviceType("Storage", 0x10C0));
        types.add(new DeviceType("StorageNAS", 0x10D0));
        types.add(new DeviceType("Switch", 0x2010));
        types.add(new DeviceType("SNMP", 0x2020));
        types.add(new DeviceType("SNMPv2c", 0x2170));
        types.add(new DeviceType("Software", 0x3100));
    }

    static synchronized DeviceType forFlags(final int flags) {
        for (final DeviceType t : types) {
            // The low four bits are masked off first, so flags 0x10C5 still match Storage
            // (0x10C0); family and type bits must both match.
            if (t.getFlags() == (flags & 0xFFF0)) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /**
     * The type of a name (any letter case), or null.
     */
    static synchronized DeviceType forName(final String name) {
        for (final DeviceType t : types) {
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
