package hds.hitrack.dfmon;

import java.net.InetAddress;

/**
 * One address of a device ("host" or "host:port") and the local interface it is reached from.
 */
final class DevicePort {
    private String address;
    private final AddressResolver nic;
    private InetAddress localAddress;
    private int status;

    DevicePort(final String address, final AddressResolver nic) {
        this.address = address;
        this.nic = nic;
    }

    String getAddress() {
        return this.address;
    }

    void setAddress(final String address) {
        this.address = address;
    }

    /**
     * The local addresses to try, the last one that worked first.
     */
    InetAddress[] getLocalAddresses() {
        return AddressResolver.resolve((this.nic == null) ? null : this.nic.getAddressText(), this.localAddress);
    }

    void setLocalAddress(final InetAddress local) {
        this.localAddress = local;
    }

    String getPath() {
        return ((this.localAddress == null) ? "*" : this.localAddress.getHostAddress()) + "->" + this.address;
    }

    synchronized void setStatus(final int set, final int clear) {
        this.status = (this.status & ~clear) | set;
    }
}
