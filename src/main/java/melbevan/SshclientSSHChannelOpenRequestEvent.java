package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelOpenRequest event of Sshclient; fields start null, zero or false.
 */
public class SshclientSSHChannelOpenRequestEvent extends EventObject {
	
	public String channelId = null;
	public String service = null;
	public byte[] parameters = null;
	public boolean accept = false;

	SshclientSSHChannelOpenRequestEvent(Object source) {
		super(source);
	}
	
}
