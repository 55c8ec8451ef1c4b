package melbevan;

import java.util.EventObject;

/**
 * Payload of the SSHKeyboardInteractive event of Sshreversetunnel; fields start null, zero or false.
 */
public class SshreversetunnelSSHKeyboardInteractiveEvent extends EventObject {
	
	public String name = null;
	public String instructions = null;
	public String prompt = null;
	public String response = null;
	public boolean echoResponse = false;

	SshreversetunnelSSHKeyboardInteractiveEvent(Object source) {
		super(source);
	}
	
}
