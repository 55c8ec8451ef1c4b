/*
 * Property editor that shows the machine license key from LicenseChecker whenever its text is
 * requested; on failure it keeps the previous value.
 */
package telrifen;

import RalveVex.LicenseChecker;
import RalveVex.StringPropertyEditor;

public class OfficedocRuntimeLicensePropertyEditor extends StringPropertyEditor {

  public String getAsText()
  {
    try {
      setValue(LicenseChecker.checkMachineKey(41, Officedoc.class, new int[1]));
    } catch (Exception e) {
    }
    return super.getAsText();
  }

}
