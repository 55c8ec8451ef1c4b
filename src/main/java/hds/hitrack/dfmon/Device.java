package hds.hitrack.dfmon;

import java.util.Arrays;
import java.util.Date;

/**
 * A monitored device of the store. Fields: 0 Name, 1 Location, 2 Group, 3 Serial, 4 SiteId,
 * 5 status text, 19 SecurityId. Flags: bits 0-3 state (1 OK, 3 not monitored, 4 and 6 failed,
 * 0 inactive), 4-15 type (DeviceTypes), 19 soft serial, 20/21 SSL, 24 trace, 28-29 comm error
 * reporting.
 */
class Device {
    private static Device first;
    private static Device last;
    private Device following;
    final String[] fields = new String[20];
    int flags;
    final DevicePort[] ports = new DevicePort[2];
    final AddressResolver[] nics = new AddressResolver[2];
    String dumpAcquisition;
    String model;
    final Date[] timestamps = new Date[10];
    String reportTag;
    int severity;
    int pollState;
    private char lockOwner;

    Device(final int flags) {
        this.flags = flags;
        Arrays.fill(this.timestamps, new Date(0L));
    }

    static synchronized void add(final Device d) {
        if (last == null) {
            first = d;
        }
        else {
            last.following = d;
        }
        last = d;
    }

    static synchronized void clear() {
        first = null;
        last = null;
    }

    static synchronized Device firstDevice() {
        return first;
    }

    final Device next() {
        synchronized (Device.class) {
            return this.following;
        }
    }

    final int getFlags() {
        return this.flags;
    }

    final int getTypeCode() {
        return this.flags & 0xFFF0;
    }

    /**
     * Fields 0 to 19; -2 a label for the log, -30 the type name, -31 the model.
     */
    final String getProperty(final int n) {
        if (n == -2) {
            return this.fields[0] + " [" + this.getAttribute("IP1") + "]";
        }
        if (n == -30) {
            return DeviceTypes.forFlags(this.flags).getName();
        }
        if (n == -31) {
            return this.model;
        }
        return (n >= 0 && n < this.fields.length) ? this.fields[n] : null;
    }

    final Date getTimestamp(final int n) {
        return this.timestamps[n];
    }

    final DevicePort getPort(final int n) {
        return this.ports[n - 1];
    }

    /**
     * IP1 and IP2 (any letter case): the port addresses.
     */
    final String getAttribute(final String name) {
        if (name.equalsIgnoreCase("IP1") || name.equalsIgnoreCase("IP2")) {
            final DevicePort p = this.ports[name.charAt(2) - '1'];
            return (p == null) ? null : p.getAddress();
        }
        return null;
    }

    final AddressResolver getNic(final int n) {
        return this.nics[n - 1];
    }

    final String getDumpAcquisition() {
        return Formatter.orBlank(this.dumpAcquisition);
    }

    final synchronized boolean tryLock(final char owner) {
        if (this.lockOwner != 0) {
            return false;
        }
        this.lockOwner = owner;
        return true;
    }

    final synchronized void unlock() {
        this.lockOwner = 0;
    }

    /**
     * Clears the poll results: status text, severity, poll state and lock; a failed device is
     * monitored again.
     */
    final synchronized void reset() {
        this.fields[5] = null;
        this.severity = 0;
        this.pollState = 0;
        this.lockOwner = 0;
        if ((this.flags & 0xF) == 4 || (this.flags & 0xF) == 6) {
            this.flags = (this.flags & ~0xF) | 1;
        }
    }

    @Override
    public String toString() {
        return this.getProperty(-2);
    }
}
