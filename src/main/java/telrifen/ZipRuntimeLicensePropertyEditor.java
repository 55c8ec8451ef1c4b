/*
 * Before the runtime license is shown as text, the value is set to the machine key from
 * LicenseChecker; lookup failures are ignored.
 */
package telrifen;

import RalveVex.RuntimeLicenseEditorBase;
import RalveVex.LicenseChecker;

public class ZipRuntimeLicensePropertyEditor extends RuntimeLicenseEditorBase {

    public String getAsText() {
	try {
	    setValue(LicenseChecker.checkMachineKey(31, Zip.class, new int[1]));
	} catch (Exception e) { }
	return super.getAsText();
    }
}
