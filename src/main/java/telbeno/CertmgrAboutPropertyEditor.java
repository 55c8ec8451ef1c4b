/*
 * Fills the version and build arrays for the About display through LicenseChecker.checkMachineKey;
 * any exception is ignored and the arrays keep their incoming contents.
 */
package telbeno;

import SyveLin.LicenseChecker;

public class CertmgrAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void fillLicenseInfo(int[] version, String[] buildInfo) {
    try {
      LicenseChecker.checkMachineKey(57, Certmgr.class, version, buildInfo, false);
    } catch (Exception e) {
    }
  }
}
