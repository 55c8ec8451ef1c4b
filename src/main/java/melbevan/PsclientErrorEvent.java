/*
 * Error event holding a public error code and description, defaulting to 0 and null; constructed
 * only inside this package.
 */
package melbevan;

import java.util.EventObject;

public class PsclientErrorEvent extends EventObject {
	
	public int errorCode = 0;
	public String description = null;

	PsclientErrorEvent(Object source) {
		super(source);
	}
	
}
