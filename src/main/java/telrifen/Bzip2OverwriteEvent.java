package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Bzip2 fills them before the listener is called.
 */
public class Bzip2OverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public Bzip2OverwriteEvent(Object source) {
		super(source);
	}
}
