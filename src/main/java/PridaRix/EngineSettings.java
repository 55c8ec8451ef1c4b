package PridaRix;

import java.util.HashMap;

/**
 * The config settings of an engine, by lower-case name.
 */
@SuppressWarnings("serial")
public class EngineSettings extends HashMap<String, String> {

  /**
   * "name=value" stores a setting; "name" reads it back ("" when never set).
   */
  public String config(String s) {
    if (s == null)
      return "";
    int i = s.indexOf('=');
    if (i < 0)
      return value(s, "");
    put(s.substring(0, i).trim().toLowerCase(), s.substring(i + 1).trim());
    return "";
  }

  /**
   * The setting of this name, or the default when it is not set or empty.
   */
  public String value(String name, String def) {
    String v = get(name.trim().toLowerCase());
    return v == null || v.length() == 0 ? def : v;
  }

}
