package telrifen;

import java.util.EventObject;

/**
 * Fields of the progress event; Zip fills them before the listener is called.
 */
public class ZipProgressEvent extends EventObject {

	public byte[] data = null;
	public String filename = null;
	public long bytesProcessed = 0;
	public int percentProcessed = 0;

	public ZipProgressEvent(Object source) {
		super(source);
	}
}
