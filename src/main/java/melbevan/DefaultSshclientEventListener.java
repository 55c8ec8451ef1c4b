/*
 * Gives SshclientEventListener an empty body for each of its sixteen callbacks, so a subclass need
 * only override the ones it handles. Events with a field a handler may fill in keep the initial
 * value that their event class sets.
 */
package melbevan;

/**
 * No-op adapter. Subclass it and override only the handlers needed. Errors are silently ignored
 * unless error() is overridden.
 */
public class DefaultSshclientEventListener implements SshclientEventListener {
  public void connected(SshclientConnectedEvent e) {}
  public void connectionStatus(SshclientConnectionStatusEvent e) {}
  public void disconnected(SshclientDisconnectedEvent e) {}
  public void error(SshclientErrorEvent e) {}
  public void SSHChannelClosed(SshclientSSHChannelClosedEvent e) {}
  public void SSHChannelData(SshclientSSHChannelDataEvent e) {}
  public void SSHChannelEOF(SshclientSSHChannelEOFEvent e) {}
  public void SSHChannelOpened(SshclientSSHChannelOpenedEvent e) {}
  /**
   * The handler leaves accept untouched, and SshclientSSHChannelOpenRequestEvent starts it false.
   */
  public void SSHChannelOpenRequest(SshclientSSHChannelOpenRequestEvent e) {}
  public void SSHChannelReadyToSend(SshclientSSHChannelReadyToSendEvent e) {}
  public void SSHChannelRequest(SshclientSSHChannelRequestEvent e) {}
  public void SSHChannelRequested(SshclientSSHChannelRequestedEvent e) {}
  public void SSHCustomAuth(SshclientSSHCustomAuthEvent e) {}
  /**
   * The handler leaves response untouched, and SshclientSSHKeyboardInteractiveEvent starts it
   * null.
   */
  public void SSHKeyboardInteractive(SshclientSSHKeyboardInteractiveEvent e) {}
  /**
   * The handler leaves accept untouched, and SshclientSSHServerAuthenticationEvent starts it
   * false.
   */
  public void SSHServerAuthentication(SshclientSSHServerAuthenticationEvent e) {}
  public void SSHStatus(SshclientSSHStatusEvent e) {}
}
