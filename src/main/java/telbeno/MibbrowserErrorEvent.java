/*
 * Error event holding a code and its text; only this package can construct it.
 */
package telbeno;

import java.util.EventObject;

public class MibbrowserErrorEvent extends EventObject  {

  public int errorCode = 0;
  public String description = null;

  MibbrowserErrorEvent(Object source) {
    super(source);
  }
}
