/*
 * Event pairing a base type name with a value string, both public and null until assigned; only
 * this package constructs it.
 */
package melbevan;

import java.util.EventObject;

public class PsclientPSObjectEvent extends EventObject {
	
	public String baseType = null;
	public String value = null;

	PsclientPSObjectEvent(Object source) {
		super(source);
	}
	
}
