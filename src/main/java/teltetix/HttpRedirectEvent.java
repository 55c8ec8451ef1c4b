package teltetix;

import java.util.EventObject;

/**
 * Fields of the redirect event; null, zero or false until Http fills them.
 */
public class HttpRedirectEvent extends EventObject {

  public String location = null;
  public boolean accept = false;

  public HttpRedirectEvent(Object source) {
    super(source);
  }

}
