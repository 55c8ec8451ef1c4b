package teltetix;

import java.util.EventObject;

/**
 * Fields of the startElement event; null, zero or false until Rest fills them.
 */
public class RestStartElementEvent extends EventObject {

  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public RestStartElementEvent(Object source) {
    super(source);
  }

}
