package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Zip fills them before the listener is called.
 */
public class ZipOverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public ZipOverwriteEvent(Object source) {
		super(source);
	}
}
