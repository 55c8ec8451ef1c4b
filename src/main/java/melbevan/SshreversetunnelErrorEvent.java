package melbevan;

import java.util.EventObject;

/**
 * Payload of the error event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelErrorEvent extends EventObject {
	
	public int errorCode = 0;
	public String description = null;

	SshreversetunnelErrorEvent(Object source) {
		super(source);
	}
	
}
