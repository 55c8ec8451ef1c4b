package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelRequested event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelRequestedEvent extends EventObject {
	
	public String channelId = null;
	public String requestType = null;
	public byte[] packet = null;

	SshreversetunnelSSHChannelRequestedEvent(Object source) {
		super(source);
	}
	
}
