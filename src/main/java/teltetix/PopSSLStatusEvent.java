package teltetix;

import java.util.EventObject;

/**
 * Fields of the SSLStatus event; null, zero or false until Pop fills them.
 */
public class PopSSLStatusEvent extends EventObject {

  public String message = null;

  public PopSSLStatusEvent(Object source) {
    super(source);
  }

}
