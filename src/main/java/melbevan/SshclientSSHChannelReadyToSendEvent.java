package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelReadyToSend event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelReadyToSendEvent extends EventObject {
	
	public String channelId = null;

	SshclientSSHChannelReadyToSendEvent(Object source) {
		super(source);
	}
	
}
