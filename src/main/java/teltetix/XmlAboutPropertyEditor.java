/*
 * Supplies Xml's license details to the inherited about editor via the license checker.
 */
package teltetix;

import PridaRix.LicenseChecker;

/**
    Custom property editor for Xml
*/

public class XmlAboutPropertyEditor
extends AboutPropertyEditor
{
	@Override
	protected void readLicenseInfo(int[] params, String[] buffer)
	{
		// Exceptions are dropped silently.
		try {
			LicenseChecker.checkMachineKey(82, Xml.class, params, buffer, false);
		} catch(Exception e) {}
	}
}
