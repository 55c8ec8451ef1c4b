package hds.hitrack.dfmon;

import java.util.Vector;

/**
 * The devices of one group name in a site report.
 */
final class DeviceGroup {
    final String name;
    final Vector<Device> devices = new Vector<Device>();

    DeviceGroup(final HitDFmon monitor, final String name) {
        this.name = name;
    }
}
