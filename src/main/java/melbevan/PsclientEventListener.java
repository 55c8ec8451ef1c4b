/*
 * Callback contract with one method per event class, eight in all, each taking exactly one event
 * type; an implementer must define every method, even those it ignores, since none has a default.
 */
package melbevan;

import java.util.EventListener;

public interface PsclientEventListener extends EventListener {
	
	public void connected(PsclientConnectedEvent e);
	public void connectionStatus(PsclientConnectionStatusEvent e);
	public void disconnected(PsclientDisconnectedEvent e);
	public void error(PsclientErrorEvent e);
	public void PSObject(PsclientPSObjectEvent e);
	public void SSHKeyboardInteractive(PsclientSSHKeyboardInteractiveEvent e);
	public void SSHServerAuthentication(PsclientSSHServerAuthenticationEvent e);
	public void SSHStatus(PsclientSSHStatusEvent e);

}
