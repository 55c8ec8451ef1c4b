package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Sevenzip fills them before the listener is called.
 */
public class SevenzipOverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public SevenzipOverwriteEvent(Object source) {
		super(source);
	}
}
