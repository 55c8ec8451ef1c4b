package hds.hitrack.dfmon;

import java.util.TreeMap;

/**
 * The choice of a named proxy on a transport's configuration form and in its exported settings:
 * None or a security entry of type 3 (SOCKS) or 5 (firewall). The form carries the choice it was
 * written with, so that applying it tells whether the user changed it.
 */
final class ProxyConfig {
    private final String proxyId;
    private final boolean detailed;

    /**
     * With detailed, the exported settings also hold the entry's type, host and port.
     */
    ProxyConfig(final String id, final boolean detailed) {
        this.proxyId = (id == null || id.trim().length() == 0) ? "None" : id.trim();
        this.detailed = detailed;
    }

    private static boolean isProxy(final Security s) {
        return s != null && (s.getType() == 0 || s.getType() == 3 || s.getType() == 5);
    }

    String getProxyId() {
        return this.proxyId;
    }

    /**
     * True when the form chose a known proxy other than the one it was written with.
     */
    boolean apply(final ConfigForm form) {
        return form.getField("cfg_proxyName") != null && !this.proxyId.equals(form.getField("cfg_proxyShown")) && isProxy(SecurityRegistry.lookup(this.proxyId));
    }

    String toHtml() {
        final TreeMap<String, String> ids = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (final Security s : SecurityRegistry.all()) {
            if (isProxy(s)) {
                ids.put(s.getValue(0), s.getValue(0));
            }
        }
        ids.put(this.proxyId, this.proxyId);
        final StringBuilder sb = new StringBuilder("<tr> <th>Proxy:</th><td><select name=\"cfg_proxyName\">");
        for (final String id : ids.keySet()) {
            sb.append("<option").append(id.equalsIgnoreCase(this.proxyId) ? " selected" : "").append('>').append(HtmlEncoder.encode(id)).append("</option>");
        }
        sb.append("</select><input type=\"hidden\" name=\"cfg_proxyShown\" value=\"").append(HtmlEncoder.encode(this.proxyId)).append("\"></input></td></tr>\n");
        return sb.toString();
    }

    ConfigNode toSettings() {
        final ConfigNode node = new ConfigNode("proxy");
        node.put("id", this.proxyId);
        final Security s = SecurityRegistry.lookup(this.proxyId);
        if (this.detailed && s != null) {
            node.put("type", s.getType());
            node.put("host", s.getValue(1));
            node.put("port", s.getNumber(2));
        }
        return node;
    }
}
