/*
 * Property editor whose text is the machine key LicenseChecker returns for Syslog with code 62; if
 * the lookup fails, the earlier value shows.
 */
package teltetix;

import PridaRix.LicenseChecker;
import PridaRix.PropertyEditorBase;

public class SyslogRuntimeLicensePropertyEditor extends PropertyEditorBase
{
  public SyslogRuntimeLicensePropertyEditor() { }

  @Override
  public String getAsText(){
    try{setValue(LicenseChecker.checkMachineKey(62, Syslog.class, new int[1]));}
    catch(Exception e){}
    return super.getAsText();
  }
}
