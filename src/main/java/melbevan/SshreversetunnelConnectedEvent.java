package melbevan;

import java.util.EventObject;

/**
 * Payload of the connected event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelConnectedEvent extends EventObject {
	
	public int statusCode = 0;
	public String description = null;

	SshreversetunnelConnectedEvent(Object source) {
		super(source);
	}
	
}
