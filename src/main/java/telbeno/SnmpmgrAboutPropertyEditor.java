/*
 * Fills the about editor's license details by running the machine-key check for the Snmpmgr class.
 */
package telbeno;

import SyveLin.LicenseChecker;

public class SnmpmgrAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void fillLicenseInfo(int[] mid, String[] lic) {
    // Any exception from the check is swallowed, so mid and lic keep whatever the call left in
    // them.
    try {
      LicenseChecker.checkMachineKey(64, Snmpmgr.class, mid, lic, false);
    }
    catch (Exception ex) { // ignore exceptions
    }
  }
}
