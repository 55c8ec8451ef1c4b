package melbevan;

import java.util.EventObject;

/**
 * Payload of the reconnectAttempt event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelReconnectAttemptEvent extends EventObject {
	
	public String host = null;
	public int port = 0;
	public int retryCount = 0;
	public int retriesRemaining = 0;
	public int maxRetryCount = 0;
	public int retryInterval = 0;
	public int retryType = 0;
	public int remoteListeningPort = 0;
	public boolean cancel = false;

	SshreversetunnelReconnectAttemptEvent(Object source) {
		super(source);
	}
	
}
