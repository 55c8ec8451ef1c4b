package hds.hitrack.dfmon;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A local interface choice: "-any-", an interface name or a local address.
 */
final class AddressResolver {
    private final String text;

    AddressResolver(final String text) {
        this.text = text;
    }

    String getAddressText() {
        return this.text;
    }

    /**
     * The local addresses of an interface choice ("-any-", NOT_SET or blank give every local
     * address), with the preferred address first when it is one of them.
     */
    static InetAddress[] resolve(final String iface, final InetAddress preferred) {
        final List<InetAddress> found = new ArrayList<InetAddress>();
        try {
            if (iface == null || iface.trim().length() == 0 || iface.equalsIgnoreCase("-any-") || iface.equals("NOT_SET")) {
                for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    found.addAll(Collections.list(ni.getInetAddresses()));
                }
            }
            else {
                final NetworkInterface ni = NetworkInterface.getByName(iface.trim());
                if (ni != null) {
                    found.addAll(Collections.list(ni.getInetAddresses()));
                }
                else {
                    found.addAll(List.of(InetAddress.getAllByName(iface.trim())));
                }
            }
        }
        catch (SocketException | UnknownHostException x) {
            Log.log(12509, "Unable to resolve interface " + iface + " - " + x);
        }
        if (preferred != null && found.remove(preferred)) {
            found.add(0, preferred);
        }
        return found.toArray(new InetAddress[0]);
    }
}
