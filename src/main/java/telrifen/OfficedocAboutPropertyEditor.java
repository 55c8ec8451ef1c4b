/*
 * Fills the About editor's license codes and details from LicenseChecker's machine-key check,
 * ignoring any failure.
 */
package telrifen;

import RalveVex.LicenseChecker;

public class OfficedocAboutPropertyEditor extends AboutPropertyEditor {

  @Override
  protected void readLicenseInfo(int[] codes, String[] details)
  {
    try {
      LicenseChecker.checkMachineKey(41, Officedoc.class, codes, details, false);
    } catch (Exception e) {
    }
  }

}
