package telrifen;

import java.util.EventObject;

/**
 * Fields of the password event; Zip fills them before the listener is called.
 */
public class ZipPasswordEvent extends EventObject {

	public int index = 0;
	public String password = null;

	public ZipPasswordEvent(Object source) {
		super(source);
	}
}
