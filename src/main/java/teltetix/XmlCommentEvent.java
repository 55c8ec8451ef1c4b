package teltetix;

import java.util.EventObject;

/**
 * Fields of the comment event; null, zero or false until Xml fills them.
 */
public class XmlCommentEvent extends EventObject {

  public String text = null;

  public XmlCommentEvent(Object source) {
    super(source);
  }

}
