/*
 * Before returning text, replaces the value with the result of the machine-key lookup; if that
 * lookup throws, the prior value is shown.
 */
package telbeno;

import SyveLin.LicenseChecker;
import SyveLin.LicensePropertyEditor;

public class MibbrowserRuntimeLicensePropertyEditor extends LicensePropertyEditor  {
  public String getAsText() {
    try {
      setValue(LicenseChecker.checkMachineKey(85, Mibbrowser.class, new int[1] ));
    } catch (Exception e) {

    }
    return super.getAsText();
  }
}
