/*
 * Holds one namespace's prefix and URI as mutable strings.
 */
package PridaRix;

/**
 * One XML namespace: prefix and URI.
 */
public class NativeNamespace implements Cloneable {

  /**
   * Both start empty; setters and constructor store any value, null included.
   */
  private String prefix = "";
  private String URI = "";

  public NativeNamespace() {
  }

  public NativeNamespace(String prefix, String URI) {
    this.prefix = prefix;
    this.URI = URI;
  }

  public String getPrefix() { return prefix; }
  public void setPrefix(String v) throws EngineException { prefix = v; }
  public String getURI() { return URI; }
  public void setURI(String v) throws EngineException { URI = v; }

  /**
   * Object.clone copies both fields into a new namespace.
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
