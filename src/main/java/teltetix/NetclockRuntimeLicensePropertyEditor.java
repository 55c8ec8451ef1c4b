/*
 * Shows as text the machine key that LicenseChecker returns for Netclock; if the lookup throws,
 * the existing value is shown.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class NetclockRuntimeLicensePropertyEditor extends PropertyEditorBase {
  @Override
  public String getAsText() {
    try {
    int[]temp = new int[1];
    setValue(LicenseChecker.checkMachineKey(43,Netclock.class, temp));
    } catch (Exception ex) {}
    return super.getAsText();
  }
}
