/*
 * Supplies the about box's license check for the MIME component through the machine key check with
 * constant 28, ignoring any failure.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class MimeAboutPropertyEditor extends AboutPropertyEditor
{
  @Override
  protected void checkLicense(int[] validationValues, String[] validationStrings)
  {
    try
    {
        LicenseChecker.checkMachineKey(
         28, Mime.class, validationValues, validationStrings, false);
    } catch (Exception e) {
      // let pass as if method not called
    }
  }
}
