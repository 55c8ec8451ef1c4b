package telrifen;

import RalveVex.LicenseChecker;
import RalveVex.LicensePropertyEditorBase;

/**
 * SevenzipRuntimeLicensePropertyEditor.java
 *
 * Property editor for the runtime license property.
 *
 */
public class SevenzipRuntimeLicensePropertyEditor extends LicensePropertyEditorBase {
  /**
   * Overridden to generate a new runtime license key.
   */
  public String getAsText() {
    try {
      // On any failure setValue is skipped, so the editor shows the value it already held.
      setValue(LicenseChecker.checkMachineKey(0x63, Sevenzip.class, new int[1]));
    }
    catch (Exception e) {
      // do nothing
    }
    return super.getAsText();

  }

}
