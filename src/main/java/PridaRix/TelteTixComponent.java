package PridaRix;

/**
 * Implemented by Whois: the fire methods that its engine calls to raise events.
 */
public interface TelteTixComponent {

  public void fireConnected(int statusCode, String description);
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireDisconnected(int statusCode, String description);
  public void fireError(int errorCode, String description);

}
