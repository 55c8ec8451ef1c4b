package telrifen;

import java.util.EventObject;

/**
 * Fields of the error event; Zcompress fills them before the listener is called.
 */
public class ZcompressErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;
	public int index = 0;
	public String filename = null;
	public boolean ignore = false;

	public ZcompressErrorEvent(Object source) {
		super(source);
	}
}
