/*
 * Property editor that, each time its text is requested, replaces its value with a LicenseChecker
 * machine key and then formats it.
 */
package telbeno;

import SyveLin.LicensePropertyEditor;
import SyveLin.LicenseChecker;

public class SnmpagentRuntimeLicensePropertyEditor extends LicensePropertyEditor{

  public String getAsText() {
    try {
      int[] _t = new int[1];
      setValue(LicenseChecker.checkMachineKey(65, Snmpagent.class, _t));
    } catch(Exception e) {}
    return super.getAsText();
  }

}
