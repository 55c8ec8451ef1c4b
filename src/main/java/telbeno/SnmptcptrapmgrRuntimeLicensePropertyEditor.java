package telbeno;

import SyveLin.LicensePropertyEditor;
import SyveLin.LicenseChecker;

/**
 * Any exception from the check is swallowed. The editor then shows whatever value it already held.
 */
public class SnmptcptrapmgrRuntimeLicensePropertyEditor extends LicensePropertyEditor { 

  public String getAsText() {
    try {
      // Refresh the value from the machine key check before it is shown.
      setValue(LicenseChecker.checkMachineKey(76, Snmptcptrapmgr.class, new int[1]));
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }

}
