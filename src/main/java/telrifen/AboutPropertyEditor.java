package telrifen;

import java.beans.PropertyEditorSupport;

/**
 * Base of the About property editors. The subclasses fill the license state through one of the
 * four hooks; getAsText shows the version with that state.
 */
public class AboutPropertyEditor extends PropertyEditorSupport {

  public final static String VERSION = "16.0.6800";

  public static String getAboutText() {
    return "Archive components, version " + VERSION;
  }

  protected void checkLicense(int[] status, String[] info) {
  }

  protected void fillAboutInfo(int[] status, String[] info) {
  }

  protected void queryLicense(int[] status, String[] info) {
  }

  protected void readLicenseInfo(int[] status, String[] info) {
  }

  @Override
  public String getAsText() {
    // One-element arrays act as out-parameters that the hooks fill.
    int[] status = new int[1];
    String[] info = new String[1];
    checkLicense(status, info);
    fillAboutInfo(status, info);
    queryLicense(status, info);
    readLicenseInfo(status, info);
    return getAboutText() + (info[0] != null ? " (" + info[0] + ")" : "");
  }

}
