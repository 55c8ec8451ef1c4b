/*
 * Holds one element's name, namespace URI, prefix and text, fixed by the constructor and read
 * through getters.
 */
package PridaRix;

/**
 * One XML element of the DOM view: name, namespace URI, prefix and text.
 */
public class NativeElement implements Cloneable {

  /**
   * All four start empty; the constructor stores its arguments as given, null included.
   */
  private String name = "";
  private String namespace = "";
  private String prefix = "";
  private String XText = "";

  public NativeElement() {
  }

  public NativeElement(String name, String namespace, String prefix, String XText) {
    this.name = name;
    this.namespace = namespace;
    this.prefix = prefix;
    this.XText = XText;
  }

  public String getName() { return name; }
  public String getNamespace() { return namespace; }
  public String getPrefix() { return prefix; }
  public String getXText() { return XText; }

  /**
   * Object.clone copies the four fields into a new element.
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
