/*
 * Verifies the About license by calling checkMachineKey for Netcode and ignores any exception it
 * throws.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class NetcodeAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void verifyLicense(int[]temp,String[]temp2) {
    try {
      LicenseChecker.checkMachineKey(14,Netcode.class,temp,temp2,false);
    } catch(Exception ex) {}
  }
}
