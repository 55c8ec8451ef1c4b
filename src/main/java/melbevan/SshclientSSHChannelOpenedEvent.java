package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelOpened event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelOpenedEvent extends EventObject {
	
	public String channelId = null;

	SshclientSSHChannelOpenedEvent(Object source) {
		super(source);
	}
	
}
