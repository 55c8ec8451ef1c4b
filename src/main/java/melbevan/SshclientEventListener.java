/*
 * Declares the sixteen callbacks of the Sshclient component, and DefaultSshclientEventListener
 * gives each of them an empty body. A class that implements this interface directly must define
 * all sixteen, while extending the default class lets it override only the ones it needs.
 */
package melbevan;

import java.util.EventListener;

/**
 * Callbacks for each component event. Every method receives an event object whose public fields
 * carry that event's data.
 */
public interface SshclientEventListener extends EventListener {
	
	public void connected(SshclientConnectedEvent e);
	public void connectionStatus(SshclientConnectionStatusEvent e);
	public void disconnected(SshclientDisconnectedEvent e);
	public void error(SshclientErrorEvent e);
	public void SSHChannelClosed(SshclientSSHChannelClosedEvent e);
	/**
	 * Its event passes the channel data as a byte array that starts null.
	 */
	public void SSHChannelData(SshclientSSHChannelDataEvent e);
	public void SSHChannelEOF(SshclientSSHChannelEOFEvent e);
	public void SSHChannelOpened(SshclientSSHChannelOpenedEvent e);
	/**
	 * Its event has a public accept field that starts false and that a handler may set.
	 */
	public void SSHChannelOpenRequest(SshclientSSHChannelOpenRequestEvent e);
	public void SSHChannelReadyToSend(SshclientSSHChannelReadyToSendEvent e);
	/**
	 * Its event has a success field that starts false, which the SSHChannelRequested event does
	 * not have.
	 */
	public void SSHChannelRequest(SshclientSSHChannelRequestEvent e);
	public void SSHChannelRequested(SshclientSSHChannelRequestedEvent e);
	public void SSHCustomAuth(SshclientSSHCustomAuthEvent e);
	public void SSHKeyboardInteractive(SshclientSSHKeyboardInteractiveEvent e);
	/**
	 * Its event has a public accept field that starts false, along with the host key, fingerprint
	 * and certificate fields.
	 */
	public void SSHServerAuthentication(SshclientSSHServerAuthenticationEvent e);
	public void SSHStatus(SshclientSSHStatusEvent e);

}
