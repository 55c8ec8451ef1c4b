package PridaRix;

/**
 * Implemented by Mx: the fire methods that its engine calls to raise events.
 */
public interface MxComponent {

  public void fireError(int errorCode, String description);
  public void fireResponse(int requestId, String domain, String mailServer, int precedence, int timeToLive, int statusCode, String description, boolean authoritative);

}
