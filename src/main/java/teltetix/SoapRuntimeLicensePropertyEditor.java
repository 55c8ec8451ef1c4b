/*
 * Property editor whose text is the machine key LicenseChecker returns for Soap with code 55; if
 * the lookup fails, the earlier value shows.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class SoapRuntimeLicensePropertyEditor extends PropertyEditorBase
{
    public SoapRuntimeLicensePropertyEditor() { }

    @Override
    public String getAsText(){
        try{
            setValue(LicenseChecker.checkMachineKey(55, Soap.class, new int[1]));
        }catch(Exception e){}
        return super.getAsText();
    }

}
