/*
 * About property editor whose license check asks LicenseChecker for the machine key and drops any
 * exception.
 */
package telrifen;

import RalveVex.LicenseChecker;

/**
 * Property editor for the About property.
 */

public class ZcompressAboutPropertyEditor extends AboutPropertyEditor {

	@Override
	protected void checkLicense(int[] lic, String[] lics) {
		try {
			LicenseChecker.checkMachineKey(35, Zcompress.class, lic, lics, false);
		} catch (Exception e) {
		}
	}
}
