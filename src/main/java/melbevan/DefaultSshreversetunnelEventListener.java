/*
 * Gives SshreversetunnelEventListener an empty body for each of its seventeen callbacks, so a
 * subclass overrides only the events it handles. Sixteen of these handlers have the same names as
 * the ones in DefaultSshclientEventListener, but each takes the Sshreversetunnel event type.
 */
package melbevan;

/**
 * No-op adapter. Subclass it and override only the handlers needed. Errors are silently ignored
 * unless error() is overridden.
 */
public class DefaultSshreversetunnelEventListener implements SshreversetunnelEventListener {
  public void connected(SshreversetunnelConnectedEvent e) {}
  public void connectionStatus(SshreversetunnelConnectionStatusEvent e) {}
  public void disconnected(SshreversetunnelDisconnectedEvent e) {}
  public void error(SshreversetunnelErrorEvent e) {}
  /**
   * This is the one handler here with no counterpart in DefaultSshclientEventListener.
   */
  public void reconnectAttempt(SshreversetunnelReconnectAttemptEvent e) {}
  public void SSHChannelClosed(SshreversetunnelSSHChannelClosedEvent e) {}
  public void SSHChannelData(SshreversetunnelSSHChannelDataEvent e) {}
  public void SSHChannelEOF(SshreversetunnelSSHChannelEOFEvent e) {}
  public void SSHChannelOpened(SshreversetunnelSSHChannelOpenedEvent e) {}
  public void SSHChannelOpenRequest(SshreversetunnelSSHChannelOpenRequestEvent e) {}
  public void SSHChannelReadyToSend(SshreversetunnelSSHChannelReadyToSendEvent e) {}
  public void SSHChannelRequest(SshreversetunnelSSHChannelRequestEvent e) {}
  public void SSHChannelRequested(SshreversetunnelSSHChannelRequestedEvent e) {}
  public void SSHCustomAuth(SshreversetunnelSSHCustomAuthEvent e) {}
  public void SSHKeyboardInteractive(SshreversetunnelSSHKeyboardInteractiveEvent e) {}
  public void SSHServerAuthentication(SshreversetunnelSSHServerAuthenticationEvent e) {}
  public void SSHStatus(SshreversetunnelSSHStatusEvent e) {}
}
