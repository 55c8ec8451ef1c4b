/*
 * Supplies Tar license details to the inherited about editor by passing its two arrays to
 * LicenseChecker.checkMachineKey for Tar, ignoring any exception.
 */
package telrifen;

import RalveVex.LicenseChecker;

/**
 * AboutPropertyEditor class for the Tar component.
 * 
 */
public class TarAboutPropertyEditor extends AboutPropertyEditor {

  @Override
  protected void queryLicense(int[] lkm, String[] lk) {
    try {
      LicenseChecker.checkMachineKey(0x22, Tar.class, lkm, lk, false);
    }
    catch (Exception e) {
    }
  }
}
