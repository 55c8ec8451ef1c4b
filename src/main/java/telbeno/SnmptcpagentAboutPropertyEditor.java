/*
 * Fills the license arrays t and r from LicenseChecker for Snmptcpagent and ignores any exception
 * that call throws.
 */
package telbeno;

import SyveLin.LicenseChecker;

public class SnmptcpagentAboutPropertyEditor extends AboutPropertyEditor {

  @Override
  protected void fillLicenseInfo(int[] t, String[] r) {
    try {LicenseChecker.checkMachineKey(67, Snmptcpagent.class, t, r, false);} catch(Exception e) {}
  }

}
