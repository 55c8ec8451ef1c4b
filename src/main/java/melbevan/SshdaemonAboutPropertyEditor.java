/*
 * Passes the breakLineNo and missing arrays to LicenseChecker.checkMachineKey for Sshdaemon,
 * discarding any exception it throws.
 */
package melbevan;

import FenlaVik.LicenseChecker;

public class SshdaemonAboutPropertyEditor extends AboutPropertyEditor {

	@Override
	protected void fillLicenseInfo(int[] breakLineNo, java.lang.String[] missing) {
		try {
			LicenseChecker.checkMachineKey(73, Sshdaemon.class, breakLineNo, missing, false);
		} catch (Exception e) {
		}
	}

}
