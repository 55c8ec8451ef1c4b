package telbeno;

import java.beans.PropertyEditorSupport;

/**
 * Base of the About property editors. The subclasses fill the license state through
 * fillLicenseInfo; getAsText shows the version with that state.
 */
public abstract class AboutPropertyEditor extends PropertyEditorSupport {

  public final static String VERSION = "16.0.6800";

  public static String getAboutText() {
    return "SNMP components, version " + VERSION;
  }

  protected abstract void fillLicenseInfo(int[] status, String[] info);

  @Override
  public String getAsText() {
    // One-element arrays act as out-parameters that the hook fills.
    int[] status = new int[1];
    String[] info = new String[1];
    fillLicenseInfo(status, info);
    return getAboutText() + (info[0] != null ? " (" + info[0] + ")" : "");
  }

}
