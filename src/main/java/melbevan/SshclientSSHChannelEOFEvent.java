package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelEOF event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelEOFEvent extends EventObject {
	
	public String channelId = null;

	SshclientSSHChannelEOFEvent(Object source) {
		super(source);
	}
	
}
