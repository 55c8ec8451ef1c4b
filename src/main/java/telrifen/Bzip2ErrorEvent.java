package telrifen;

import java.util.EventObject;

/**
 * Fields of the error event; Bzip2 fills them before the listener is called.
 */
public class Bzip2ErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;
	public int index = 0;
	public String filename = null;
	public boolean ignore = false;

	public Bzip2ErrorEvent(Object source) {
		super(source);
	}
}
