/*
 * Supplies license details to AboutPropertyEditor: LicenseChecker fills latVersion and latInfo for
 * Syslog with code 62, and lookup errors are swallowed.
 */
package teltetix;

import PridaRix.LicenseChecker;

public class SyslogAboutPropertyEditor extends AboutPropertyEditor
{
  public SyslogAboutPropertyEditor() { }

  @Override
  protected void loadLicenseInfo(int[] latVersion, String[] latInfo)
  {
    try{LicenseChecker.checkMachineKey(62, Syslog.class, latVersion, latInfo, false);}
    catch(Exception e){}
  }
}
