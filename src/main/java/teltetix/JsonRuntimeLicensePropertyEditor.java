/*
 * Makes the property text show the machine key for Json: getAsText stores the lookup result with
 * setValue, then returns the base text. A failed lookup keeps the previous value.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class JsonRuntimeLicensePropertyEditor extends PropertyEditorBase {
	@Override
	public String getAsText() {
		
		try {
			setValue(LicenseChecker.checkMachineKey(68, Json.class, new int[1]));
		} catch(Exception e) {
			
		}
		
		return super.getAsText();
	}
}
