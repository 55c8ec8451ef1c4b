/*
 * Gives read-only access to one XMLAttributeData record, each getter forwarding to it.
 * XMLAttributeList wraps stored records through the package-private constructor and unwraps them
 * with getAttribute; clone wraps a cloned record rather than sharing this one.
 */
package telrifen;

import RalveVex.XMLAttributeData;

public class XMLAttribute implements Cloneable {

  //constructor
  public XMLAttribute() {
    attribute = new XMLAttributeData();
  }

  XMLAttribute(XMLAttributeData instance) {
    attribute = instance;
  }

  XMLAttributeData getAttribute() {
    return attribute;
  }

  public String getName() {
    return attribute.getName();
  }

  public String getNamespace() {
    return attribute.getNamespace();
  }

  public String getPrefix() {
    return attribute.getPrefix();
  }

  public String getValue() {
    return attribute.getValue();
  }

  public Object clone() throws CloneNotSupportedException {
    return new XMLAttribute((XMLAttributeData) attribute.clone());
  }

  private XMLAttributeData attribute = null;

}
