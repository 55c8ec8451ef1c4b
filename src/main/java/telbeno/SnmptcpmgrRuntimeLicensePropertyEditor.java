/*
 * Asks the license checker for this machine's key and stores it as the value before the parent
 * editor renders it as text.
 */
package telbeno;

import SyveLin.LicensePropertyEditor;
import SyveLin.LicenseChecker;

public class SnmptcpmgrRuntimeLicensePropertyEditor extends LicensePropertyEditor {
  public SnmptcpmgrRuntimeLicensePropertyEditor() {
    super();
  }

  @Override
  public String getAsText() {
    try {
      // If the check throws, the earlier value is kept.
      setValue(LicenseChecker.checkMachineKey(66,telbeno.Snmptcpmgr.class, new int[1]));
    }
    catch(Exception e) {}
    return super.getAsText();
  }
}
