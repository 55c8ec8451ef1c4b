package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelRequest event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelRequestEvent extends EventObject {
	
	public String channelId = null;
	public String requestType = null;
	public byte[] packet = null;
	public boolean success = false;

	SshclientSSHChannelRequestEvent(Object source) {
		super(source);
	}
	
}
