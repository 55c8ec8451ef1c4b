/*
 * Supplies the about box's license check for the Mx component through the machine key check with
 * constant 29, ignoring any failure.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class MxAboutPropertyEditor extends AboutPropertyEditor
{
  @Override
  protected void checkLicense(int[] validationValues, String[] validationStrings)
  {
    try
    {
        LicenseChecker.checkMachineKey(
         29, Mx.class, validationValues, validationStrings, false);
    } catch (Exception e) {
      // let pass as if method not called
    }
  }
}
