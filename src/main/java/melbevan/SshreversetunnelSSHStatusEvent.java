package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHStatus event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHStatusEvent extends EventObject {
	
	public String message = null;

	SshreversetunnelSSHStatusEvent(Object source) {
		super(source);
	}
	
}
