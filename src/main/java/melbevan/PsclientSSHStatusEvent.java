/*
 * SSH status event carrying one public message string, null until set; only package code
 * constructs it.
 */
package melbevan;

import java.util.EventObject;

public class PsclientSSHStatusEvent extends EventObject {
	
	public String message = null;

	PsclientSSHStatusEvent(Object source) {
		super(source);
	}
	
}
