/*
 * Verifies the About license by calling checkMachineKey for Netclock and ignores any exception it
 * throws.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class NetclockAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void verifyLicense(int[]temp,String[]temp2) {
    try {
      LicenseChecker.checkMachineKey(43,Netclock.class,temp,temp2,false);
    } catch(Exception ex) {}
  }
}
