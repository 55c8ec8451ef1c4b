/*
 * Fills the About editor's licence arrays through LicenseChecker and ignores any exception it
 * throws.
 */
package melbevan;

import FenlaVik.LicenseChecker;

public class PsclientAboutPropertyEditor extends AboutPropertyEditor {

  @Override
  protected void fillLicenseInfo(int[] keys, String[] propNames) {
    try {
      LicenseChecker.checkMachineKey(11, Psclient.class, keys, propNames, false);
    } catch (Exception e) {}
  }

}
