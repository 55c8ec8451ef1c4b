/*
 * Before rendering text, replaces the editor value with the result of the machine-key check; if
 * the check throws, the old value is kept.
 */
package telbeno;

public class SnmptcpagentRuntimeLicensePropertyEditor extends SyveLin.LicensePropertyEditor {

  @Override
  public String getAsText() {
    try {
		setValue( SyveLin.LicenseChecker.checkMachineKey(67, Snmptcpagent.class, new int[1]) );
	} catch (Exception e) {
	}

    
    return super.getAsText();
  }

}
