package teltetix;

import java.util.EventObject;

/**
 * Fields of the PITrail event; null, zero or false until Pop fills them.
 */
public class PopPITrailEvent extends EventObject {

  public int direction = 0;
  public String message = null;

  public PopPITrailEvent(Object source) {
    super(source);
  }

}
