/*
 * Refreshes its value from LicenseChecker for Snmpmgr each time text is requested, then uses the
 * inherited text.
 */
package telbeno;

import SyveLin.LicensePropertyEditor;
import SyveLin.LicenseChecker;

public class SnmpmgrRuntimeLicensePropertyEditor extends LicensePropertyEditor {

  @Override
  public String getAsText() {
    // Any exception is discarded and setValue is skipped, so the previous value is shown
    // unchanged.
    try {setValue(LicenseChecker.checkMachineKey(64, Snmpmgr.class, (new int[1])));} catch(Exception e) {}
    return super.getAsText();
  }

}
