/*
 * Shows as text the machine key that LicenseChecker returns for Netcode; if the lookup throws, the
 * existing value is shown.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class NetcodeRuntimeLicensePropertyEditor extends PropertyEditorBase {
  @Override
  public String getAsText() {
    try {
    int[]temp = new int[1];
    setValue(LicenseChecker.checkMachineKey(14,Netcode.class, temp));
    } catch (Exception ex) {}
    return super.getAsText();
  }
}
