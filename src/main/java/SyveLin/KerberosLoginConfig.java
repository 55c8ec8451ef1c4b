package SyveLin;

import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * JAAS configuration of KerberosAuthenticator. Whatever name is asked for, it returns one REQUIRED
 * Krb5LoginModule entry with the given options.
 */
class KerberosLoginConfig extends Configuration {
	private final Map<String, String> options;

	public KerberosLoginConfig(Map<String, String> options) {
		this.options = options;
	}

	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		AppConfigurationEntry entry =
				new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
		return new AppConfigurationEntry[] { entry };
	}

	public void refresh() { }
}
