/*
 * Supplies Xmpp's license details to the inherited about editor via the license checker.
 */
package teltetix;

import PridaRix.LicenseChecker;

/**
    Custom property editor for Xmpp
*/

public class XmppAboutPropertyEditor
extends AboutPropertyEditor
{
	@Override
	protected void readLicenseInfo(int[] params, String[] buffer)
	{
		// Exceptions are dropped silently.
		try {
			LicenseChecker.checkMachineKey(70, Xmpp.class, params, buffer, false);
		} catch(Exception e) {}
	}
}
