package teltetix;

import java.util.EventObject;

/**
 * Fields of the setCookie event; null, zero or false until Http fills them.
 */
public class HttpSetCookieEvent extends EventObject {

  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public HttpSetCookieEvent(Object source) {
    super(source);
  }

}
