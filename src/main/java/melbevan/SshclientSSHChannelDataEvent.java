package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelData event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelDataEvent extends EventObject {
	
	public String channelId = null;
	public byte[] channelData = null;

	SshclientSSHChannelDataEvent(Object source) {
		super(source);
	}
	
}
