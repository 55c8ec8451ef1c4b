package melbevan;

import java.util.EventObject;

/**
 * Payload of the connectionStatus event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelConnectionStatusEvent extends EventObject {
	
	public String connectionEvent = null;
	public int statusCode = 0;
	public String description = null;

	SshreversetunnelConnectionStatusEvent(Object source) {
		super(source);
	}
	
}
