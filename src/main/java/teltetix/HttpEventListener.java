/*
 * Defines the callbacks for Http. Each method takes its own EventObject subclass, and the event's
 * data sits in public fields that the listener reads directly, since the event classes have no
 * getters.
 */
package teltetix;

import java.util.EventListener;

/**
 * Receives every Http event; an implementer must provide all 14 methods.
 */
public interface HttpEventListener extends EventListener {

  public void connected(HttpConnectedEvent e);
  public void connectionStatus(HttpConnectionStatusEvent e);
  public void disconnected(HttpDisconnectedEvent e);
  public void endTransfer(HttpEndTransferEvent e);
  public void error(HttpErrorEvent e);
  public void header(HttpHeaderEvent e);
  public void log(HttpLogEvent e);
  /**
   * HttpRedirectEvent carries the location plus a public accept flag that starts out false.
   */
  public void redirect(HttpRedirectEvent e);
  public void setCookie(HttpSetCookieEvent e);
  public void SSLServerAuthentication(HttpSSLServerAuthenticationEvent e);
  public void SSLStatus(HttpSSLStatusEvent e);
  public void startTransfer(HttpStartTransferEvent e);
  public void status(HttpStatusEvent e);
  public void transfer(HttpTransferEvent e);

}
