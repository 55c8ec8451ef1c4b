package teltetix;

import java.beans.PropertyEditorSupport;

/**
 * Base of the About property editors. The subclasses fill the license state through one of the
 * four hooks; getAsText shows the version with that state.
 */
public class AboutPropertyEditor extends PropertyEditorSupport {

  public final static String VERSION = "16.0.6800";

  public static String getAboutText() {
    return "Internet components, version " + VERSION;
  }

  protected void checkLicense(int[] status, String[] info) {
  }

  protected void loadLicenseInfo(int[] status, String[] info) {
  }

  protected void readLicenseInfo(int[] status, String[] info) {
  }

  protected void verifyLicense(int[] status, String[] info) {
  }

  @Override
  public String getAsText() {
    // One-element arrays act as out-parameters that the hooks fill.
    int[] status = new int[1];
    String[] info = new String[1];
    checkLicense(status, info);
    loadLicenseInfo(status, info);
    readLicenseInfo(status, info);
    verifyLicense(status, info);
    return getAboutText() + (info[0] != null ? " (" + info[0] + ")" : "");
  }

}
