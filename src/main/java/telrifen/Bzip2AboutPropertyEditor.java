package telrifen;

import RalveVex.LicenseChecker;

/**
 *  A property editor that shows licensing information for Bzip2.
**/
public class Bzip2AboutPropertyEditor extends AboutPropertyEditor {

	@Override
	protected void readLicenseInfo(int[] oem, String[] runtimeLicense) {
		try {
			LicenseChecker.checkMachineKey(36, Bzip2.class, oem, runtimeLicense, false);
		} catch (Exception ex) {}
	}

}
