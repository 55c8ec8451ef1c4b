package melbevan;

import java.util.EventObject;

/**
 * Payload of the disconnected event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelDisconnectedEvent extends EventObject {
	
	public int statusCode = 0;
	public String description = null;

	SshreversetunnelDisconnectedEvent(Object source) {
		super(source);
	}
	
}
