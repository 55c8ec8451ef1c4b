package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelClosed event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelClosedEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;

	SshdaemonSSHChannelClosedEvent(Object source) {
		super(source);
	}
	
}
