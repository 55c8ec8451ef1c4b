package telrifen;

import java.util.EventObject;

/**
 * Fields of the startElement event; Officedoc fills them before the listener is called.
 */
public class OfficedocStartElementEvent extends EventObject {

	public String namespace = null;
	public String element = null;
	public String QName = null;
	public boolean isEmpty = false;

	public OfficedocStartElementEvent(Object source) {
		super(source);
	}
}
