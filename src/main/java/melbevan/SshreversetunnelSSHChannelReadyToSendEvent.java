package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelReadyToSend event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelReadyToSendEvent extends EventObject {
	
	public String channelId = null;

	SshreversetunnelSSHChannelReadyToSendEvent(Object source) {
		super(source);
	}
	
}
