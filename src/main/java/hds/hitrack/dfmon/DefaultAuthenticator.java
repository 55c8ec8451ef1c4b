package hds.hitrack.dfmon;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy logins with ProxyUser and ProxyPassword; no answer while ProxyUser is not set.
 */
final class DefaultAuthenticator extends Authenticator {
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        final String user = Config2.getString("ProxyUser", "");
        if (this.getRequestorType() != RequestorType.PROXY || user.length() == 0) {
            return null;
        }
        return new PasswordAuthentication(user, Config2.getString("ProxyPassword", "").toCharArray());
    }
}
