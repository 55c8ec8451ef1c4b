package teltetix;

import java.util.EventObject;

/**
 * Fields of the redirect event; null, zero or false until Rest fills them.
 */
public class RestRedirectEvent extends EventObject {

  public String location = null;
  public boolean accept = false;

  public RestRedirectEvent(Object source) {
    super(source);
  }

}
