/*
 * Fills license details for the about editor with the same 85 and class as Mibbrowser's own
 * checks, ignoring any exception.
 */
package telbeno;

import SyveLin.LicenseChecker;

public class MibbrowserAboutPropertyEditor extends AboutPropertyEditor  {

  @Override
  protected void fillLicenseInfo(int nodeIdArray[], String licenseKeyArray[]) {
    try {
      LicenseChecker.checkMachineKey(85, Mibbrowser.class, nodeIdArray, licenseKeyArray, false);
    } catch (java.lang.Exception e) {

    }
  }
}
