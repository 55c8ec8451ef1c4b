package hds.hitrack.dfmon;

import teltetix.Firewall;

/**
 * A security entry of type 5: a SOCKS firewall at a host and port
 * ("Security.<id> = 5,host,port").
 */
final class FirewallSecurity extends Security {
    FirewallSecurity(final String name, final String host, final int port) {
        super(5, name, host, String.valueOf(port));
    }

    Firewall getFirewall() {
        return new Firewall(Firewall.fwSOCKS5, this.getValue(1), (int)this.getNumber(2), "", "");
    }
}
