/*
 * Keyboard-interactive event holding name, instructions, prompt, response and an echo flag; every
 * field is public and writable, starting null or false.
 */
package melbevan;

import java.util.EventObject;

public class PsclientSSHKeyboardInteractiveEvent extends EventObject {
	
	public String name = null;
	public String instructions = null;
	public String prompt = null;
	public String response = null;
	public boolean echoResponse = false;

	PsclientSSHKeyboardInteractiveEvent(Object source) {
		super(source);
	}
	
}
