package telrifen;

import java.util.EventObject;

/**
 * Fields of the progress event; Tar fills them before the listener is called.
 */
public class TarProgressEvent extends EventObject {

	public byte[] data = null;
	public String filename = null;
	public long bytesProcessed = 0;
	public int percentProcessed = 0;

	public TarProgressEvent(Object source) {
		super(source);
	}
}
