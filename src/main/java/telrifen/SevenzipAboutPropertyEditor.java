/*
 * Answers the about editor's license query by asking LicenseChecker for a machine key tied to
 * Sevenzip.
 */
package telrifen;

import RalveVex.LicenseChecker;

public class SevenzipAboutPropertyEditor extends AboutPropertyEditor  {
  
    @Override
    protected void queryLicense(int[] retcode,String[] runtimekey) {
        
        // Any exception is swallowed, so callers read retcode and runtimekey as the check left
        // them.
        try {
          LicenseChecker.checkMachineKey(99, Sevenzip.class, retcode, runtimekey, false);
        } catch (Exception ipwex) {
        }
    
    }

}

/* end of SevenzipAboutPropertyEditor.java */
