package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelClosed event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelClosedEvent extends EventObject {
	
	public String channelId = null;

	SshreversetunnelSSHChannelClosedEvent(Object source) {
		super(source);
	}
	
}
