package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHChannelOpenRequest event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHChannelOpenRequestEvent extends EventObject {
	
	public String channelId = null;
	public String service = null;
	public String connectedAddress = null;
	public int connectedPort = 0;
	public String originAddress = null;
	public int originPort = 0;
	public boolean accept = false;

	SshreversetunnelSSHChannelOpenRequestEvent(Object source) {
		super(source);
	}
	
}
