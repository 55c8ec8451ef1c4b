package telbeno;

import java.util.EventObject;

/**
 * errorCode is -1 when the error comes from an exception thrown inside a listener handler.
 */
public class CertmgrErrorEvent extends EventObject {
  /**
   * The error code, if any.
   */
  public int errorCode = 0;
  /**
   * A text description corresponding to the error code.
   */
  public String description = null;

  CertmgrErrorEvent(Object source) {
    super(source);
  }
}
