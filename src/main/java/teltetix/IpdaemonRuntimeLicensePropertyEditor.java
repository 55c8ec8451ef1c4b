/*
 * Refreshes the value from the machine key check for Ipdaemon before returning its text; on
 * exception the old value stays.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class IpdaemonRuntimeLicensePropertyEditor extends PropertyEditorBase {
  @Override
  public String getAsText() {
    try {      
     setValue(LicenseChecker.checkMachineKey(12, Ipdaemon.class, new int[1]));
    }
    catch (Exception e) {}
    return super.getAsText();
  }
}
