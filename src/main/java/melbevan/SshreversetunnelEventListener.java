/*
 * Declares seventeen callbacks, one for each Sshreversetunnel event type, and an implementer must
 * define all of them. Unlike the Sshdaemon channel events, these channel events carry a channelId
 * but no connectionId.
 */
package melbevan;

import java.util.EventListener;

/**
 * Callbacks for each component event. Every method receives an event object whose public fields
 * carry that event's data.
 */
public interface SshreversetunnelEventListener extends EventListener {
	
	public void connected(SshreversetunnelConnectedEvent e);
	public void connectionStatus(SshreversetunnelConnectionStatusEvent e);
	public void disconnected(SshreversetunnelDisconnectedEvent e);
	public void error(SshreversetunnelErrorEvent e);
	/**
	 * The cancel flag starts false unless the listener sets it.
	 */
	public void reconnectAttempt(SshreversetunnelReconnectAttemptEvent e);
	public void SSHChannelClosed(SshreversetunnelSSHChannelClosedEvent e);
	public void SSHChannelData(SshreversetunnelSSHChannelDataEvent e);
	public void SSHChannelEOF(SshreversetunnelSSHChannelEOFEvent e);
	public void SSHChannelOpened(SshreversetunnelSSHChannelOpenedEvent e);
	/**
	 * The accept flag starts false. The event carries both the connected and the origin address
	 * and port.
	 */
	public void SSHChannelOpenRequest(SshreversetunnelSSHChannelOpenRequestEvent e);
	public void SSHChannelReadyToSend(SshreversetunnelSSHChannelReadyToSendEvent e);
	public void SSHChannelRequest(SshreversetunnelSSHChannelRequestEvent e);
	public void SSHChannelRequested(SshreversetunnelSSHChannelRequestedEvent e);
	public void SSHCustomAuth(SshreversetunnelSSHCustomAuthEvent e);
	public void SSHKeyboardInteractive(SshreversetunnelSSHKeyboardInteractiveEvent e);
	/**
	 * The host key arrives both as raw bytes and as fingerprint text, and accept starts false.
	 */
	public void SSHServerAuthentication(SshreversetunnelSSHServerAuthenticationEvent e);
	public void SSHStatus(SshreversetunnelSSHStatusEvent e);

}
