package hds.hitrack.dfmon;

/**
 * A security entry: 0 none, 1 SNMP community, 3 SOCKS, 4 SNMPv3 user, 5 firewall, 7 SSL.
 */
interface SecurityInterface {
    int getType();
}
