/*
 * Passes the caller's license code and text arrays to the machine key check for Ipdaemon; any
 * exception is swallowed.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class IpdaemonAboutPropertyEditor extends AboutPropertyEditor {
  @Override protected void loadLicenseInfo(int[] licenseCodes, String[] licenseInfo) {
  	try {
  	 LicenseChecker.checkMachineKey(12, Ipdaemon.class, licenseCodes, licenseInfo, false);
  	}
  	catch (Exception e) {}
  }
}
