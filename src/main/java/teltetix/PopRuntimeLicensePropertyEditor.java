/*
 * Shows the machine key from LicenseChecker as the editor's text, keeping the previous value if
 * the lookup fails.
 */
package teltetix;

import PridaRix.PropertyEditorBase;
import PridaRix.LicenseChecker;

public class PopRuntimeLicensePropertyEditor extends PropertyEditorBase {

  @Override
public String getAsText(){
    try {
      setValue( LicenseChecker.checkMachineKey(24, Pop.class, new int[1]) );
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }


}
