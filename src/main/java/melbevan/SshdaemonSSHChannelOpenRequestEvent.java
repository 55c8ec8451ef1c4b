package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelOpenRequest event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelOpenRequestEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;
	public String service = null;
	public byte[] parameters = null;
	public boolean accept = false;

	SshdaemonSSHChannelOpenRequestEvent(Object source) {
		super(source);
	}
	
}
