/*
 * Before the text is returned, the value is set to what checkMachineKey gives for Bzip2 with
 * argument 36; if that call throws, the value stays unchanged.
 */
package telrifen;

import RalveVex.LicenseChecker;
import RalveVex.RuntimeLicenseEditorBase;

public class Bzip2RuntimeLicensePropertyEditor extends RuntimeLicenseEditorBase {

	public String getAsText() {
		try {
			int[] oem = new int[1];
			String license = LicenseChecker.checkMachineKey(36, Bzip2.class, oem);
			setValue(license);
		} catch (Exception ex) {}
		return super.getAsText();
	}

}
