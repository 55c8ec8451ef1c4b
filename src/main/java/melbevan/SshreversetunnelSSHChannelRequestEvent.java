package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelRequest event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelRequestEvent extends EventObject {
	
	public String channelId = null;
	public String requestType = null;
	public byte[] packet = null;
	public boolean success = false;

	SshreversetunnelSSHChannelRequestEvent(Object source) {
		super(source);
	}
	
}
