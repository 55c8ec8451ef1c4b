/*
 * Holds one XML attribute's name, namespace, prefix and value as strings that start empty and are
 * only read through getters; clone's shallow field copy is enough because every field is an
 * immutable String.
 */
package RalveVex;

/**
 * One attribute of the element that the Officedoc engine's XPath selects.
 */
public class XMLAttributeData implements Cloneable {

  String name = "";
  String namespace = "";
  String prefix = "";
  String value = "";

  public XMLAttributeData() {
  }

  public String getName() {
    return name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getValue() {
    return value;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
