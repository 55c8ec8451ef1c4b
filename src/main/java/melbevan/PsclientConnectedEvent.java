/*
 * Connection event holding a public status code and description, defaulting to 0 and null; only
 * code in this package can construct it.
 */
package melbevan;

import java.util.EventObject;

public class PsclientConnectedEvent extends EventObject {
	
	public int statusCode = 0;
	public String description = null;

	PsclientConnectedEvent(Object source) {
		super(source);
	}
	
}
