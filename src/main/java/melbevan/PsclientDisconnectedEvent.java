/*
 * Disconnection event holding a public status code and description, defaulting to 0 and null; only
 * this package can construct it.
 */
package melbevan;

import java.util.EventObject;

public class PsclientDisconnectedEvent extends EventObject {
	
	public int statusCode = 0;
	public String description = null;

	PsclientDisconnectedEvent(Object source) {
		super(source);
	}
	
}
