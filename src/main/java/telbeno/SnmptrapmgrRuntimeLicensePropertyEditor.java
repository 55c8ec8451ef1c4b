package telbeno;

import SyveLin.LicensePropertyEditor;
import SyveLin.LicenseChecker;

public class SnmptrapmgrRuntimeLicensePropertyEditor
  extends LicensePropertyEditor
{
  /**
  * Returns the string representation of the Runtime License property.
  * 
  * @return                               The Runtime License property value, as a string.
  */
  public java.lang.String getAsText() {
    // Any failure of the key check is swallowed, and super.getAsText() then reports whatever value
    // was set before.
    try {
      // The one-element array is an out-parameter slot.
      this.setValue(LicenseChecker.checkMachineKey(75, telbeno.Snmptrapmgr.class, new int[1]));
    } catch (Exception noe) {
    }

    return super.getAsText();
  }
}
