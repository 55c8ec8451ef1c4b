package hds.hitrack.dfmon;

/**
 * Splits "host", "host:port" or "[v6 address]:port"; an address with more than one colon and no
 * brackets is taken as a bare IPv6 address.
 */
final class HostPort {
    String host;
    int port;

    HostPort(final String address, final int defaultPort) {
        String text = address.trim();
        this.port = defaultPort;
        String portText = null;
        if (text.startsWith("[")) {
            final int end = text.indexOf(']');
            if (end > 0 && text.startsWith(":", end + 1)) {
                portText = text.substring(end + 2);
            }
            text = text.substring(1, (end > 0) ? end : text.length());
        }
        else if (text.indexOf(':') > 0 && text.indexOf(':') == text.lastIndexOf(':')) {
            portText = text.substring(text.indexOf(':') + 1);
            text = text.substring(0, text.indexOf(':'));
        }
        this.host = text;
        if (portText != null) {
            try {
                this.port = Integer.parseInt(portText.trim());
            }
            catch (NumberFormatException x) {
                this.port = defaultPort;
            }
        }
    }
}
