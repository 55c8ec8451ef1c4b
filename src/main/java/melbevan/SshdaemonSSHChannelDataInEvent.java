package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelDataIn event of Sshdaemon; fields start null, zero or false.
 */
public class SshdaemonSSHChannelDataInEvent extends EventObject {
	
	public String connectionId = null;
	public String channelId = null;
	public byte[] data = null;

	SshdaemonSSHChannelDataInEvent(Object source) {
		super(source);
	}
	
}
