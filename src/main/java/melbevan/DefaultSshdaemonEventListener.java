/*
 * Gives SshdaemonEventListener an empty body for each of its fourteen callbacks, so a subclass
 * overrides only what it needs. A callback that is not overridden leaves its event's fields as
 * they arrived.
 */
package melbevan;

/**
 * No-op adapter. Subclass it and override only the handlers needed. Errors are silently ignored
 * unless error() is overridden.
 */
public class DefaultSshdaemonEventListener implements SshdaemonEventListener {
  public void connected(SshdaemonConnectedEvent e) {}
  /**
   * The handler leaves accept untouched, and SshdaemonConnectionRequestEvent starts it false.
   */
  public void connectionRequest(SshdaemonConnectionRequestEvent e) {}
  public void disconnected(SshdaemonDisconnectedEvent e) {}
  public void error(SshdaemonErrorEvent e) {}
  public void SSHChannelClosed(SshdaemonSSHChannelClosedEvent e) {}
  public void SSHChannelDataIn(SshdaemonSSHChannelDataInEvent e) {}
  public void SSHChannelEOF(SshdaemonSSHChannelEOFEvent e) {}
  public void SSHChannelOpened(SshdaemonSSHChannelOpenedEvent e) {}
  public void SSHChannelOpenRequest(SshdaemonSSHChannelOpenRequestEvent e) {}
  public void SSHChannelRequest(SshdaemonSSHChannelRequestEvent e) {}
  public void SSHChannelRequested(SshdaemonSSHChannelRequestedEvent e) {}
  public void SSHServiceRequest(SshdaemonSSHServiceRequestEvent e) {}
  public void SSHStatus(SshdaemonSSHStatusEvent e) {}
  public void SSHUserAuthRequest(SshdaemonSSHUserAuthRequestEvent e) {}
}
