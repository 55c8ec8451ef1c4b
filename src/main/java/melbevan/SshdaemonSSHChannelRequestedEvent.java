package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelRequested event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelRequestedEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;
	public String requestType = null;
	public byte[] packet = null;

	SshdaemonSSHChannelRequestedEvent(Object source) {
		super(source);
	}
	
}
