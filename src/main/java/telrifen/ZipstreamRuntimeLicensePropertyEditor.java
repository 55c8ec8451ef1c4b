/*
 * Shows the runtime license by setting the machine key lookup result for Zipstream as the edited
 * value before formatting it; on an exception the previous value is shown.
 */
package telrifen;

import RalveVex.LicenseChecker;
import RalveVex.LicenseEditorBase;

public class ZipstreamRuntimeLicensePropertyEditor extends LicenseEditorBase {
  @Override
  public String getAsText() {
    try {
			// The status code goes into a throwaway array and is ignored.
			String theKey = LicenseChecker.checkMachineKey(38, Zipstream.class, new int[1]);
      setValue(theKey);
    } catch (Exception excp) {
    }
    return super.getAsText();
  }
}
