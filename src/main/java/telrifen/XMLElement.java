/*
 * Gives read-only access to one XMLElementData record: name, namespace, prefix and text, each read
 * straight from it. XMLElementList wraps and unwraps records through the package-private
 * constructor and getElement, and clone wraps a cloned record.
 */
package telrifen;

import RalveVex.XMLElementData;

public class XMLElement implements Cloneable {

  //constructor
  public XMLElement() {
    element = new XMLElementData();
  }

  XMLElement(XMLElementData instance) {
    element = instance;
  }

  XMLElementData getElement() {
    return element;
  }

  public String getName() {
    return element.getName();
  }

  public String getNamespace() {
    return element.getNamespace();
  }

  public String getPrefix() {
    return element.getPrefix();
  }

  public String getXText() {
    return element.getXText();
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMLElement((XMLElementData) element.clone());
  }

  private XMLElementData element = null;

}
