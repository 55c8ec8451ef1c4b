package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelEOF event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelEOFEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;

	SshdaemonSSHChannelEOFEvent(Object source) {
		super(source);
	}
	
}
