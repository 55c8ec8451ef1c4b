/*
 * Declares the void event callbacks an engine invokes on its component, shaped like FtpComponent's
 * except that fireTransfer also carries an EOL flag and there are header and message list events.
 */
package PridaRix;

/**
 * Implemented by Pop: the fire methods that its engine calls to raise events.
 */
public interface EngineOwner {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
  public void fireHeader(String field, String value);
  public void fireMessageList(int messageNumber, String messageUID, int messageSize);
  public void firePITrail(int direction, String message);
  /**
   * The handler answers through accept[0].
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
  public void fireStartTransfer(int direction);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text, boolean EOL);

}
