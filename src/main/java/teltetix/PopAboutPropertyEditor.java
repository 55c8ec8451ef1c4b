/*
 * Fills the about editor's license arrays from LicenseChecker, ignoring any lookup failure.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class PopAboutPropertyEditor extends AboutPropertyEditor {

    @Override
    protected void readLicenseInfo(int[] types, String[] licInfo) {
    try {
      LicenseChecker.checkMachineKey(24, Pop.class, types, licInfo, false);
    } catch (Exception ex) { }
    }

}
