package hds.hitrack.dfmon;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The security entries. Each "Security.<id> = type,value1,value2,..." line of the configuration
 * makes one (for example "Security.public-ro = 1,public", or for SNMPv3
 * "Security.v3 = 4,user,authPassword,authProtocol,privAlgorithm,privPassword", or for a SOCKS
 * firewall "Security.fw = 5,host,port"). "None" and the FTPS entry named by FtpSslName (default
 * HDS FTP) always resolve.
 */
final class SecurityRegistry {
    private static final Map<String, Security> entries = new ConcurrentHashMap<String, Security>();
    // The firewall of transports whose proxy entry is not a firewall: a direct connection.
    static teltetix.Firewall defaultFirewall = new teltetix.Firewall();

    private SecurityRegistry() {
    }

    static void load() {
        entries.clear();
        entries.put("none", new Security(0, "None"));
        final String ftps = Config2.getString("FtpSslName", "HDS FTP");
        entries.put(ftps.toLowerCase(Locale.ROOT), new Security(7, ftps));
        for (final ConfigValue v : Config2.entries()) {
            if (v.key.regionMatches(true, 0, "Security.", 0, 9)) {
                final String id = v.key.substring(9);
                final String[] parts = (id + "," + v.value).split(",", -1);
                try {
                    final int type = Integer.parseInt(parts[1].trim());
                    parts[1] = id;
                    final Security s = new Security(type, Arrays.copyOfRange(parts, 1, parts.length));
                    entries.put(id.toLowerCase(Locale.ROOT), (type == 5) ? new FirewallSecurity(id, s.getValue(1).trim(), (int)s.getNumber(2)) : s);
                }
                catch (NumberFormatException x) {
                    Log.log(12531, "SECURITY ENTRY " + id + " HAS NO TYPE NUMBER");
                }
            }
        }
        Log.log(12132, "Security entries: " + entries.size());
    }

    static Collection<Security> all() {
        return entries.values();
    }

    static Security lookup(final String id) {
        return (id == null) ? null : entries.get(id.trim().toLowerCase(Locale.ROOT));
    }
}
