/*
 * Holds one XML element's name, namespace, prefix and text as strings that start empty and are
 * only read through getters; clone's shallow field copy is enough because every field is an
 * immutable String.
 */
package RalveVex;

/**
 * One child of the element that the Officedoc engine's XPath selects.
 */
public class XMLElementData implements Cloneable {

  String name = "";
  String namespace = "";
  String prefix = "";
  String xText = "";

  public XMLElementData() {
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

  public String getXText() {
    return xText;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

}
