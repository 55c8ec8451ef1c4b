package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLStatus event; null, zero or false until Rest fills them.
 */
public class RestSSLStatusEvent extends EventObject {

  public String message = null;

  public RestSSLStatusEvent(Object source) {
    super(source);
  }

}
