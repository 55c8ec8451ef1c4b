package PridaRix;

/**
 * Implemented by Ipdaemon: the fire methods that its engine calls to raise events.
 */
public interface IpComponent {

  public void fireConnected(String connectionId, int statusCode, String description);
  public void fireConnectionRequest(String address, int port, boolean[] accept);
  public void fireDataIn(String connectionId, byte[] text, boolean EOL);
  public void fireDisconnected(String connectionId, int statusCode, String description);
  public void fireError(String connectionId, int errorCode, String description);
  public void fireReadyToSend(String connectionId);
  public void fireSSLClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String connectionId, String message);

}
