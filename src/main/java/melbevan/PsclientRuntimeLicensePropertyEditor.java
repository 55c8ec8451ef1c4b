/*
 * Asking for the text first refreshes the value from a machine-key license check on Psclient. Any
 * exception from that check is ignored, which leaves the previous value in place before the
 * inherited text conversion runs.
 */
package melbevan;

import FenlaVik.LicensePropertyEditor;
import FenlaVik.LicenseChecker;

public class PsclientRuntimeLicensePropertyEditor extends LicensePropertyEditor {

  @Override
  public String getAsText(){
    try {
      setValue(LicenseChecker.checkMachineKey(11, Psclient.class, new int[1]));
    }
    catch (Exception e) {
    }
    return super.getAsText();
  }

}
