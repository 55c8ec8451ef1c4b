/*
 * Holds an XML declaration's version, encoding and standalone flag as plain mutable fields.
 */
package PridaRix;

/**
 * The XML declaration: version, encoding and standalone.
 */
public class NativeDeclaration implements Cloneable {

  private String version = "";
  private String encoding = "";
  /**
   * Defaults to false; setters store any value, null included, and never throw.
   */
  private boolean standalone = false;

  public NativeDeclaration() {
  }

  public NativeDeclaration(String version, String encoding, boolean standalone) {
    this.version = version;
    this.encoding = encoding;
    this.standalone = standalone;
  }

  public String getVersion() { return version; }
  public void setVersion(String v) throws EngineException { version = v; }
  public String getEncoding() { return encoding; }
  public void setEncoding(String v) throws EngineException { encoding = v; }
  public boolean getStandalone() { return standalone; }
  public void setStandalone(boolean v) throws EngineException { standalone = v; }

  /**
   * Object.clone copies the three fields; InternalError cannot occur because the class implements
   * Cloneable.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
