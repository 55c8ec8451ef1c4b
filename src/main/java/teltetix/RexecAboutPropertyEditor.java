/*
 * About-box editor for Rexec whose license lookup asks LicenseChecker for Rexec's machine key,
 * filling the caller's output arrays and discarding any exception.
 */
package teltetix;

import PridaRix.LicenseChecker;

/**
* Customizes the "about" property editor.
**/
public class RexecAboutPropertyEditor extends teltetix.AboutPropertyEditor
{
   public RexecAboutPropertyEditor()
   {
      super();
   }

   @Override
   protected void checkLicense(int[] out_licInfo, String[] out_licenseExceptionString)
   {
      try
      {
         LicenseChecker.checkMachineKey(22, teltetix.Rexec.class, out_licInfo, out_licenseExceptionString, false);
      }
      catch (Exception e) {}
   }
}
