/*
 * Holds one attribute's four strings, fixed by the constructor and read through getters.
 */
package PridaRix;

/**
 * One XML attribute of the DOM view: name, namespace URI, prefix and value.
 */
public class NativeAttribute implements Cloneable {

  /**
   * All four start empty; the four-argument constructor stores its arguments as given, null
   * included.
   */
  private String name = "";
  private String namespace = "";
  private String prefix = "";
  private String value = "";

  public NativeAttribute() {
  }

  public NativeAttribute(String name, String namespace, String prefix, String value) {
    this.name = name;
    this.namespace = namespace;
    this.prefix = prefix;
    this.value = value;
  }

  public String getName() { return name; }
  public String getNamespace() { return namespace; }
  public String getPrefix() { return prefix; }
  public String getValue() { return value; }

  /**
   * Copies the fields through Object.clone; InternalError cannot occur because the class
   * implements Cloneable.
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
