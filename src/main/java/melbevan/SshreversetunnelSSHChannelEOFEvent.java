package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelEOF event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelEOFEvent extends EventObject {
	
	public String channelId = null;

	SshreversetunnelSSHChannelEOFEvent(Object source) {
		super(source);
	}
	
}
