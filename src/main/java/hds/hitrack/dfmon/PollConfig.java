package hds.hitrack.dfmon;

/**
 * The kind of polling a poller does.
 */
enum PollConfig {
    DF,
    SNMP,
    SOFTWARE
}
