/*
 * Callback contract for Ftp events, delivered from Ftp's fire methods only while a listener is
 * registered.
 */
package teltetix;

import java.util.EventListener;

/**
 * Receives every Ftp event; an implementer must provide all 9 methods.
 */
public interface FtpEventListener extends EventListener {

  public void connectionStatus(FtpConnectionStatusEvent e);
  public void dirList(FtpDirListEvent e);
  public void endTransfer(FtpEndTransferEvent e);
  /**
   * Also called with errorCode -1 when another handler throws.
   */
  public void error(FtpErrorEvent e);
  public void PITrail(FtpPITrailEvent e);
  /**
   * e.accept on return is copied back to the caller's array.
   */
  public void SSLServerAuthentication(FtpSSLServerAuthenticationEvent e);
  public void SSLStatus(FtpSSLStatusEvent e);
  public void startTransfer(FtpStartTransferEvent e);
  public void transfer(FtpTransferEvent e);

}
