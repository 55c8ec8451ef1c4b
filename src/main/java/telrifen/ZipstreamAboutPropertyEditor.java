/*
 * Fills the About editor's out arrays with Zipstream's machine key license status; any exception
 * from the check is dropped.
 */
package telrifen;

import RalveVex.LicenseChecker;

public class ZipstreamAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void checkLicense(int outStatusCode[], String outStatusMessage[]) {
    try {
      LicenseChecker.checkMachineKey(38, Zipstream.class, outStatusCode, outStatusMessage, false);
    } catch (Exception ex) {
    }
  }
}
