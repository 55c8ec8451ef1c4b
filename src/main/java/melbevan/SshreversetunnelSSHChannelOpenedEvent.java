package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelOpened event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelOpenedEvent extends EventObject {
	
	public String channelId = null;

	SshreversetunnelSSHChannelOpenedEvent(Object source) {
		super(source);
	}
	
}
