package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelOpened event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelOpenedEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;

	SshdaemonSSHChannelOpenedEvent(Object source) {
		super(source);
	}
	
}
