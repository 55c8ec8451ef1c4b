package teltetix;

import java.util.EventObject;

/**
 * Fields of the log event; null, zero or false until Rest fills them.
 */
public class RestLogEvent extends EventObject {

  public int logLevel = 0;
  public String message = null;
  public String logType = null;

  public RestLogEvent(Object source) {
    super(source);
  }

}
