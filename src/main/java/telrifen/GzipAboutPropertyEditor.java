package telrifen;

import RalveVex.LicenseChecker;

/**
 *  A property editor that shows licensing information for Gzip.
**/
public class GzipAboutPropertyEditor extends AboutPropertyEditor {

	@Override
	protected void readLicenseInfo(int[] oem, String[] runtimeLicense) {
		try {
			LicenseChecker.checkMachineKey(32, Gzip.class, oem, runtimeLicense, false);
		} catch (Exception ex) {}		
	}


}
