/*
 * Runtime-license editor for Rexec: getAsText stores the machine key returned for the Rexec class
 * as the value, then defers to the base class's formatting.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

/**
* Customizes the runtime license property editor.
**/
public class RexecRuntimeLicensePropertyEditor extends PropertyEditorBase
{
   public RexecRuntimeLicensePropertyEditor()
   {
      super();
   }

   @Override
   public String getAsText()
   {
      try
      {
         setValue(LicenseChecker.checkMachineKey(22, teltetix.Rexec.class, new int[1]));
      }
      catch (Exception e) {}

      return super.getAsText();
   }
}
