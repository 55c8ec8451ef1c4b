package teltetix;

import java.util.EventObject;

/**
 * Fields of the evalEntity event; null, zero or false until Xml fills them.
 */
public class XmlEvalEntityEvent extends EventObject {

  public String entity = null;
  public String value = null;

  public XmlEvalEntityEvent(Object source) {
    super(source);
  }

}
