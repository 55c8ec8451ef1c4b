package teltetix;

import java.util.EventObject;

/**
 * Fields of the header event; null, zero or false until Http fills them.
 */
public class HttpHeaderEvent extends EventObject {

  public String field = null;
  public String value = null;

  public HttpHeaderEvent(Object source) {
    super(source);
  }

}
