/*
 * Fills the inherited about editor's licValues and licKeys arrays from the machine key lookup for
 * Json, ignoring any exception so the arrays keep whatever they held.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class JsonAboutPropertyEditor extends AboutPropertyEditor {
  
  
  @Override
  protected void loadLicenseInfo(int[] licValues, String[] licKeys) {
		try {
			LicenseChecker.checkMachineKey(68, Json.class, licValues, licKeys, false);
		} catch(Exception e) {
			
		}
	}
	
}
