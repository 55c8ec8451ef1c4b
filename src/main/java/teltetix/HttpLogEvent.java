package teltetix;

import java.util.EventObject;

/**
 * Fields of the log event; null, zero or false until Http fills them.
 */
public class HttpLogEvent extends EventObject {

  public int logLevel = 0;
  public String message = null;
  public String logType = null;

  public HttpLogEvent(Object source) {
    super(source);
  }

}
