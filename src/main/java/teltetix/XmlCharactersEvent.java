package teltetix;

import java.util.EventObject;

/**
 * Fields of the characters event; null, zero or false until Xml fills them.
 */
public class XmlCharactersEvent extends EventObject {

  public String text = null;

  public XmlCharactersEvent(Object source) {
    super(source);
  }

}
