package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelClosed event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelClosedEvent extends EventObject {
	
	public String channelId = null;

	SshclientSSHChannelClosedEvent(Object source) {
		super(source);
	}
	
}
