package telbeno;

import SyveLin.iw;

public class SnmpmgrAboutPropertyEditor extends AboutPropertyEditor {
  @Override
  protected void a(int[] mid, String[] lic) {
    try {
      iw.checkMachineKey(64, Snmpmgr.class, mid, lic, false);
    }
    catch (Exception ex) { // ignore exceptions
    }
  }
}
