package teltetix;

import java.util.EventObject;

/**
 * Fields of the endElement event; null, zero or false until Rest fills them.
 */
public class RestEndElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public RestEndElementEvent(Object source) {
    super(source);
  }

}
