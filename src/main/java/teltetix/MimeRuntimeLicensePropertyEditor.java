/*
 * Loads the MIME component's machine key as the property value before showing it; a failed lookup
 * keeps the previous value.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class MimeRuntimeLicensePropertyEditor extends PropertyEditorBase {
  public String getAsText() {
    try {
    setValue( LicenseChecker.checkMachineKey(
        28, Mime.class, new int[1]));
    } catch (Exception e) {
    }
    return super.getAsText();
  }
}
