/*
 * Each display request first replaces the edited value with checkMachineKey's result, ignoring
 * failures, and then formats it through LicensePropertyEditor.
 */
package telbeno;

import SyveLin.LicensePropertyEditor;
import SyveLin.LicenseChecker;

public class CertmgrRuntimeLicensePropertyEditor extends LicensePropertyEditor {

  public String getAsText() {
    try {
      setValue(LicenseChecker.checkMachineKey(57, Certmgr.class, new int[1]));
    } catch (Exception e) {
    }
    return super.getAsText();
  }
}
