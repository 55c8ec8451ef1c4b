/*
 * Property editor whose text shows the machine key from LicenseChecker; a failed lookup leaves the
 * previous value.
 */
package telrifen;

import RalveVex.LicensePropertyEditor;
import RalveVex.LicenseChecker;

public class ZcompressRuntimeLicensePropertyEditor extends LicensePropertyEditor {
	public String getAsText() {
		try {
			setValue(LicenseChecker.checkMachineKey(35, Zcompress.class, new int[1]));
		} catch (Exception e) {
		}
		return super.getAsText();
	}

}
