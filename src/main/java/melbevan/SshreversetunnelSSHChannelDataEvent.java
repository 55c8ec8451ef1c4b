package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelData event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelDataEvent extends EventObject {
	
	public String channelId = null;
	public byte[] channelData = null;

	SshreversetunnelSSHChannelDataEvent(Object source) {
		super(source);
	}
	
}
