/*
 * Declares fourteen callbacks, one for each Sshdaemon event type, and an implementer must define
 * all of them. The event constructors are package-private, so only code in melbevan can create the
 * objects passed in.
 */
package melbevan;

import java.util.EventListener;

/**
 * Callbacks for each component event. Every method receives an event object whose public fields
 * carry that event's data.
 */
public interface SshdaemonEventListener extends EventListener {
	
	public void connected(SshdaemonConnectedEvent e);
	public void connectionRequest(SshdaemonConnectionRequestEvent e);
	public void disconnected(SshdaemonDisconnectedEvent e);
	public void error(SshdaemonErrorEvent e);
	public void SSHChannelClosed(SshdaemonSSHChannelClosedEvent e);
	public void SSHChannelDataIn(SshdaemonSSHChannelDataInEvent e);
	public void SSHChannelEOF(SshdaemonSSHChannelEOFEvent e);
	public void SSHChannelOpened(SshdaemonSSHChannelOpenedEvent e);
	/**
	 * The event's accept flag starts false and stays false unless the listener sets it.
	 */
	public void SSHChannelOpenRequest(SshdaemonSSHChannelOpenRequestEvent e);
	public void SSHChannelRequest(SshdaemonSSHChannelRequestEvent e);
	public void SSHChannelRequested(SshdaemonSSHChannelRequestedEvent e);
	public void SSHServiceRequest(SshdaemonSSHServiceRequestEvent e);
	public void SSHStatus(SshdaemonSSHStatusEvent e);
	/**
	 * The accept and partialSuccess flags both start false.
	 */
	public void SSHUserAuthRequest(SshdaemonSSHUserAuthRequestEvent e);

}
