package melbevan;

/**
 * No-op adapter. Subclass it and override only the handlers needed. Errors are silently ignored
 * unless error() is overridden.
 */
public class DefaultPsclientEventListener implements PsclientEventListener {
  public void connected(PsclientConnectedEvent e) {}
  public void connectionStatus(PsclientConnectionStatusEvent e) {}
  public void disconnected(PsclientDisconnectedEvent e) {}
  public void error(PsclientErrorEvent e) {}
  public void PSObject(PsclientPSObjectEvent e) {}
  public void SSHKeyboardInteractive(PsclientSSHKeyboardInteractiveEvent e) {}
  public void SSHServerAuthentication(PsclientSSHServerAuthenticationEvent e) {}
  public void SSHStatus(PsclientSSHStatusEvent e) {}
}
