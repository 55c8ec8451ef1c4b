/*
 * Fills the about editor's status arrays from a machine-key check on Whois, ignoring any exception
 * that check throws.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class WhoisAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void checkLicense(int[] status, String[] substatus) {
    try {
      LicenseChecker.checkMachineKey(53,Whois.class,status,substatus,false);
    }
    catch(Exception ex) {
    }
  }
}
