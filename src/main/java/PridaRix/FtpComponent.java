/*
 * Declares the event callbacks FtpEngine calls on its component; for uploads direction is 0,
 * PITrail uses 0 for sent and 1 for received lines, and fireTransfer's text is null.
 */
package PridaRix;

/**
 * Implemented by Ftp: the fire methods that its engine calls to raise events.
 */
public interface FtpComponent {

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
  public void fireEndTransfer(int direction);
  public void fireError(int errorCode, String description);
  public void firePITrail(int direction, String message);
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);
  public void fireSSLStatus(String message);
  public void fireStartTransfer(int direction);
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

}
