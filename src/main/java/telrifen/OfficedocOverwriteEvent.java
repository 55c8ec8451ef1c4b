package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Officedoc fills them before the listener is called.
 */
public class OfficedocOverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public OfficedocOverwriteEvent(Object source) {
		super(source);
	}
}
