/*
 * Loads the Mx component's machine key as the property value before showing it; a failed lookup
 * keeps the previous value.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class MxRuntimeLicensePropertyEditor extends PropertyEditorBase {
  public String getAsText() {
    try {
    setValue( LicenseChecker.checkMachineKey(
        29, Mx.class, new int[1]));
    } catch (Exception e) {
    }
    return super.getAsText();
  }
}
