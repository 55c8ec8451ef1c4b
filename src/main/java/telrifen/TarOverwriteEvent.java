package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Tar fills them before the listener is called.
 */
public class TarOverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public TarOverwriteEvent(Object source) {
		super(source);
	}
}
