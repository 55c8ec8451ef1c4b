package telrifen;

import java.util.EventObject;

/**
 * Fields of the overwrite event; Zcompress fills them before the listener is called.
 */
public class ZcompressOverwriteEvent extends EventObject {

	public String filename = null;
	public boolean overwrite = false;

	public ZcompressOverwriteEvent(Object source) {
		super(source);
	}
}
