package hds.hitrack.dfmon;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * A transport that reports are sent through, and the registry of the configured transports.
 */
abstract class Agent {
    // Transport kinds: the configuration key whose presence configures one, and its constructor.
    // Each transport adds itself here.
    static final Map<String, Supplier<Agent>> kinds = new LinkedHashMap<String, Supplier<Agent>>();
    static {
        kinds.put("ftpHost", FtpAgent::new);
        kinds.put("HttpsUrl", HttpsAgent::new);
    }
    private static final List<Agent> agents = new ArrayList<Agent>();
    private static boolean initialized;
    private static Date lastSent;
    boolean callHomeEnabled;
    // Reports larger than this go in segments (SegmentSize, default 10 MB).
    long segmentSize = Config2.getInt("SegmentSize", 10485760);
    private boolean connected;

    abstract boolean connect();

    abstract void disconnect();

    abstract String getDescription();

    abstract String getHost();

    abstract String getProtocolName();

    abstract boolean send(FileReport report);

    String getType() {
        return this.getProtocolName();
    }

    boolean isEnabled() {
        return this.callHomeEnabled;
    }

    String getDestination() {
        return this.getHost();
    }

    String getProxy() {
        return "None";
    }

    /**
     * The settings that every transport's configuration form ends with: its enabled switch.
     */
    ConfigResult applyConfig(final ConfigForm form) {
        final boolean enabled = "on".equalsIgnoreCase(form.getField("cfg_enabled"));
        final boolean changed = enabled != this.callHomeEnabled;
        this.callHomeEnabled = enabled;
        return new ConfigResult(changed);
    }

    /**
     * Writes the enabled switch and closes the table that the transport's own rows began.
     */
    void writeHtml(final StringBuffer sb) {
        sb.append("<tr> <th>Enabled:</th><td><input type=\"checkbox\" name=\"cfg_enabled\"");
        if (this.callHomeEnabled) {
            sb.append(" checked ");
        }
        sb.append("></input></td></tr>\n</table></p>\n");
    }

    /**
     * 1 when the transport uses the proxy entry of that id, else 0.
     */
    protected int matchesSocksId(final String id) {
        return 0;
    }

    String getDisplayKey() {
        return HtmlEncoder.encode(this.getHost());
    }

    ConfigNode toSettings() {
        return new ConfigNode(this.getType().toLowerCase(Locale.ROOT));
    }

    String getSslId() {
        return "None";
    }

    /**
     * Sets the transport up as preset number type says; transports without presets stay as they
     * are.
     */
    Agent applyPreset(final int type) {
        return this;
    }

    /**
     * Adds "Key = value" lines of the transport's settings.
     */
    void listSettings(final Vector<String> info) {
    }

    /**
     * connect, where a runtime error (such as a component that refuses to run without its license)
     * counts as a failed connect.
     */
    private boolean open() {
        try {
            return this.connect();
        }
        catch (RuntimeException x) {
            this.reportStatus("CONNECT FAIL", x.toString(), null);
            return false;
        }
    }

    /**
     * send, where a runtime error counts as a failed send.
     */
    private boolean sendOne(final FileReport report) {
        try {
            return this.send(report);
        }
        catch (RuntimeException x) {
            this.reportStatus("SEND FAIL", x.toString(), report);
            return false;
        }
    }

    void reportStatus(final String status, final String detail, final FileReport report) {
        Log.log(12234, this.getType() + " " + this.getDestination() + ": " + status + " - " + detail + ((report == null) ? "" : " [" + report.get(20) + "]"));
    }

    /**
     * Makes the transports that the configuration sets up.
     */
    static synchronized void initialize() {
        agents.clear();
        for (final Map.Entry<String, Supplier<Agent>> kind : kinds.entrySet()) {
            if (!Config2.getString(kind.getKey(), "NOT_SET").equals("NOT_SET")) {
                agents.add(kind.getValue().get());
            }
        }
        initialized = true;
        if (agents.isEmpty()) {
            Log.log(12230, "No transports configured: reports are not sent");
        }
    }

    static synchronized void startAll() {
        if (!initialized) {
            initialize();
        }
        for (final Agent a : agents) {
            Log.log(12231, "Transport " + a.getType() + " to " + a.getDestination() + (a.isEnabled() ? " enabled" : " disabled"));
        }
    }

    static synchronized int count() {
        return agents.size();
    }

    /**
     * Transports are numbered from 1.
     */
    static synchronized Agent get(final int n) {
        return agents.get(n - 1);
    }

    /**
     * Connects every enabled transport for the reports that follow.
     */
    static synchronized void beginReport() {
        for (final Agent a : agents) {
            a.connected = a.isEnabled() && a.open();
        }
    }

    static synchronized void endReport() {
        for (final Agent a : agents) {
            if (a.connected) {
                a.disconnect();
                a.connected = false;
            }
        }
    }

    /**
     * Sends a report through every enabled transport, connecting those not connected by
     * beginReport for this report alone. True when at least one took it.
     */
    static synchronized boolean sendAll(final FileReport report) {
        boolean sent = false;
        for (final Agent a : agents) {
            if (!a.isEnabled()) {
                continue;
            }
            final boolean single = !a.connected;
            if (single && !a.open()) {
                continue;
            }
            a.connected = true;
            sent |= a.sendOne(report);
            if (single) {
                a.disconnect();
                a.connected = false;
            }
        }
        if (sent) {
            lastSent = new Date();
        }
        return sent;
    }

    /**
     * True when a report went out after the last sync stamp.
     */
    static synchronized boolean isSyncDue() {
        return lastSent != null && (SyncState.instance == null || lastSent.after(SyncState.instance.lastDate));
    }
}
