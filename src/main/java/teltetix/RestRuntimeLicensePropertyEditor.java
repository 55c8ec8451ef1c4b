/*
 * Property editor whose text comes from the machine key LicenseChecker returns for the Rest class,
 * stored as the editor's value before the base class formats it.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

/**
* Customizes the runtime license property editor.
**/
public class RestRuntimeLicensePropertyEditor extends PropertyEditorBase
{
   public RestRuntimeLicensePropertyEditor()
   {
      super();
   }

   @Override
   public String getAsText()
   {
      try
      {
         setValue(LicenseChecker.checkMachineKey(34, teltetix.Rest.class, new int[1]));
      }
      catch (Exception e) {}

      return super.getAsText();
   }
}
