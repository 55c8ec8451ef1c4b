package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLStatus event; null, zero or false until Http fills them.
 */
public class HttpSSLStatusEvent extends EventObject {

  public String message = null;

  public HttpSSLStatusEvent(Object source) {
    super(source);
  }

}
