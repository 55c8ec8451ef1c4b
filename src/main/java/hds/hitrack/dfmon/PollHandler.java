package hds.hitrack.dfmon;

import java.util.Map;
import java.util.TreeMap;
import telbeno.SNMPObject;
import telbeno.Snmpmgr;
import telbeno.TelbeNoException;

/**
 * The requests and the evaluation of an SNMP device, run by SnmpPoll as a state machine: first the
 * system group (sysDescr, sysUpTime, sysName) with one GET, then the interface table
 * (ifAdminStatus and ifOperStatus) row by row with GETNEXT until the walk leaves it. On
 * evaluation an interface that is up by administration but down is an error, one in testing a
 * warning. Results of store and getLastResult: 1 more to come, 3 done, 4 the device answered with
 * an error status (see ResultMap).
 */
final class PollHandler {
    static final int MORE = 1;
    static final int DONE = 3;
    static final int REFUSED = 4;
    private static final String[] SYSTEM = { "1.3.6.1.2.1.1.1.0", "1.3.6.1.2.1.1.3.0", "1.3.6.1.2.1.1.5.0" };
    private static final String ADMIN = "1.3.6.1.2.1.2.2.1.7";
    private static final String OPER = "1.3.6.1.2.1.2.2.1.8";
    private static final String[] STATES = { "System", "Interfaces", "Done" };
    // vendor: the enterprise number of the sysObjectID; model: the arcs after it
    private final String vendor;
    private final String model;
    private SnmpPoll poll;
    private Snmpmgr manager;
    private int state;
    // the place of the next object in the current answer
    private int position;
    private int lastIndex;
    private int lastResult;
    private String error;
    private int objects;
    private long bytes;
    private Map<String, String> pending = new TreeMap<String, String>();
    private Map<String, String> results = new TreeMap<String, String>();

    /**
     * For a sysObjectID under the enterprises branch (1.3.6.1.4.1).
     */
    PollHandler(final String objectId) {
        final String[] arcs = objectId.split("\\.", 8);
        this.vendor = arcs[6];
        this.model = (arcs.length > 7) ? arcs[7] : "";
    }

    /**
     * -1 the vendor, -2 the model.
     */
    String getProperty(final int n) {
        return (n == -1) ? this.vendor : (n == -2) ? this.model : "";
    }

    int getSnmpVersion() {
        return 2;
    }

    /**
     * Starts a new poll.
     */
    void prepare(final SnmpPoll poll) {
        this.poll = poll;
        this.state = 0;
        this.lastIndex = 0;
        this.error = null;
        this.objects = 0;
        this.bytes = 0L;
        this.pending = new TreeMap<String, String>();
    }

    /**
     * Fills the manager's objects for the current state and sends them; false when there is
     * nothing more to ask (getLastResult tells why).
     */
    boolean buildRequest(final Snmpmgr mgr) throws TelbeNoException {
        this.manager = mgr;
        this.position = 0;
        mgr.getObjects().clear();
        if (this.state == 2) {
            this.lastResult = DONE;
            return false;
        }
        if (this.state == 0) {
            for (final String oid : SYSTEM) {
                mgr.getObjects().add(new SNMPObject(oid));
            }
            mgr.sendGetRequest();
        }
        else {
            mgr.getObjects().add(new SNMPObject(ADMIN + "." + this.lastIndex));
            mgr.getObjects().add(new SNMPObject(OPER + "." + this.lastIndex));
            mgr.sendGetNextRequest();
        }
        return true;
    }

    int getLastResult() {
        return this.lastResult;
    }

    String getStateName() {
        return STATES[this.state];
    }

    /**
     * Takes one object of the answer to the last request.
     */
    int store(final String oid, final byte[] value) {
        final int at = this.position++;
        if (this.manager.getErrorStatus() != 0) {
            this.error = "SNMP " + this.manager.getErrorDescription();
            return REFUSED;
        }
        if (this.state == 0) {
            this.pending.put(oid, new String(value));
            if (at == SYSTEM.length - 1) {
                this.state = 1;
            }
            return MORE;
        }
        final String column = ((at == 0) ? ADMIN : OPER) + ".";
        int index = 0;
        if (this.state == 1 && oid.startsWith(column)) {
            try {
                index = Integer.parseInt(oid.substring(column.length()));
            }
            catch (NumberFormatException x) {
                index = 0;
            }
        }
        // the walk has left the table, or does not advance (the end of the MIB view)
        if (index <= this.lastIndex) {
            this.state = 2;
            return DONE;
        }
        this.pending.put(oid, new String(value));
        if (at == 1) {
            this.lastIndex = index;
        }
        return MORE;
    }

    void recordStats(final int objects, final int bytes) {
        this.objects += objects;
        this.bytes += bytes;
    }

    void handleBadPacket(final int code) {
        Log.write(30152, "Bad packet " + code + " in state " + this.getStateName());
    }

    /**
     * A refused packet is sent again while timeouts are left.
     */
    boolean shouldRetry() {
        return this.poll != null && !this.poll.isTimeoutExhausted();
    }

    /**
     * A new poll status: an error status of the device becomes the device's status text.
     */
    void statusChanged(final SnmpDevice device) {
        if (this.error != null) {
            device.setField(5, this.error);
        }
    }

    void finishPoll(final SnmpDevice device) {
        device.statistics.update(this.objects);
        if (Config2.isDebug(64)) {
            Log.write(30153, device + ": " + this.objects + " objects, " + this.bytes + " bytes");
        }
    }

    /**
     * The poll ended well: its values become the handler's results.
     */
    void complete() {
        this.results = this.pending;
    }

    /**
     * The results need the system group's sysUpTime.
     */
    boolean validate(final SnmpDevice device) {
        return Formatter.orBlank(this.results.get(SYSTEM[1])).length() > 0;
    }

    PollResult evaluate(final SnmpDevice device) {
        final PollResult result = new PollResult();
        for (final Map.Entry<String, String> e : this.results.entrySet()) {
            if (!e.getKey().startsWith(ADMIN + ".") || !e.getValue().equals("1")) {
                continue;
            }
            final String index = e.getKey().substring(ADMIN.length() + 1);
            final String oper = this.results.get(OPER + "." + index);
            if ("2".equals(oper)) {
                ++result.errorCount;
                append(result.message, "Interface " + index + " Down");
            }
            else if ("3".equals(oper)) {
                ++result.warningCount;
                append(result.message, "Interface " + index + " Testing");
            }
        }
        result.alert = result.errorCount > 0;
        return result;
    }

    private static void append(final StringBuffer message, final String text) {
        if (message.length() > 0) {
            message.append(", ");
        }
        message.append(text);
    }
}
