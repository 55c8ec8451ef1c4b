/*
 * Serves as an about-box property editor. getAsText shows a fixed about string. The custom editor
 * asks the subclass, through fillLicenseInfo, to fill two one-element output arrays, builds a
 * query string from them, hex-encodes it, asks the operating system to open a web address carrying
 * it, and returns a read-only status pane.
 */
package melbevan;

import FenlaVik.CustomizablePropertyEditor;
import FenlaVik.LicenseBase;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;

public abstract class AboutPropertyEditor
  extends CustomizablePropertyEditor
{
  public final static String VERSION = "16.0.0.6800";
  private static char[] hexDigits = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public static String getVersion() {
    return VERSION;
  }

  public static String getAboutText() {
    return "IP*Works! SSH 2016 [Build 6800]";
  }

  AboutPropertyEditor() {
    super(true);
  }

  // Low nibble first, then high nibble, for each byte.
  private static String toHex(String s) {
    // getBytes uses the platform default charset. Each byte becomes two characters, so byte 0x4A
    // gives "a" then "4".
    byte[] b = s.getBytes();
    char[] c = new char[b.length * 2];

    for (int i = 0; i < b.length; i++) {
      c[i * 2] = hexDigits[b[i] & 0xf];
      c[i * 2 + 1] = hexDigits[(b[i] >> 4) & 0xf];
    }

    return new String(c);
  }

  public String getAsText() {
    return getAboutText();
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    int[] code = new int[1];
    String[] sno = new String[1];
    this.fillLicenseInfo(code, sno);
    // code[0] counts up from 'A', so 0 gives 'A' and 2 gives 'C'. A null sno[0] is sent as an
    // empty value.
    char product = (char) ('A' + code[0]);
    String info = ("prod=IHJBV"
      + "&code=" + product 
      + "&build=6800"
      + "&nodeid=" + LicenseBase.LIC_GETNODEID()
      + "&sno=" + (sno[0] != null ? sno[0] : ""));

    info = toHex(info);
    String url = "http://www.vendor.example/about/?s=" + info;
    java.util.Properties props = System.getProperties();
    String s = props.getProperty("os.name").toLowerCase();
    Runtime rt = Runtime.getRuntime();

    try {      
      // Only a lowercased os.name containing "win" or "mac" starts a launcher. On other systems,
      // or when exec throws IOException, nothing is opened and the pane is still returned.
      if (s.indexOf("win") >= 0)
        rt.exec(new String[] {"cmd.exe", "/C", "start", url});
      else if(s.indexOf("mac") >= 0)
        rt.exec("open " + url);
    } catch (IOException exc) {
    }

    JEditorPane pane = new JEditorPane();
    pane.setEditable(false);
    pane.setText("Contacting www.vendor.example for more information...");
    pane.setSize(325, 100);
    return pane;
  }

  protected abstract void fillLicenseInfo(int[] code, String[] sno);
}
