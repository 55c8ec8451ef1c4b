package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelRequest event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelRequestEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;
	public String requestType = null;
	public byte[] packet = null;
	public boolean success = false;

	SshdaemonSSHChannelRequestEvent(Object source) {
		super(source);
	}
	
}
