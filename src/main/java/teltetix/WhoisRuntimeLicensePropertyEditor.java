/*
 * Shows the Whois machine key as text, refreshing the editor's value before each read unless the
 * lookup throws.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class WhoisRuntimeLicensePropertyEditor extends PropertyEditorBase {

  @Override
  public String getAsText() {
    try {
      setValue(LicenseChecker.checkMachineKey(53,Whois.class,new int[1]));
    } catch(Exception ex) { }
    return super.getAsText();
  }
}
