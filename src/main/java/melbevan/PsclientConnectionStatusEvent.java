/*
 * Status event holding connectionEvent text, a status code and a description, defaulting to null,
 * 0 and null; only code in this package constructs it.
 */
package melbevan;

import java.util.EventObject;

public class PsclientConnectionStatusEvent extends EventObject {
	
	public String connectionEvent = null;
	public int statusCode = 0;
	public String description = null;

	PsclientConnectionStatusEvent(Object source) {
		super(source);
	}
	
}
