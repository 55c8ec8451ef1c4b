package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelRequested event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelRequestedEvent extends EventObject {
	
	public String channelId = null;
	public String requestType = null;
	public byte[] packet = null;

	SshclientSSHChannelRequestedEvent(Object source) {
		super(source);
	}
	
}
