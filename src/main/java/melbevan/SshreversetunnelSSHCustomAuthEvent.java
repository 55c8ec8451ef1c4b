package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHCustomAuth event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHCustomAuthEvent extends EventObject {
	
	public String packet = null;

	SshreversetunnelSSHCustomAuthEvent(Object source) {
		super(source);
	}
	
}
