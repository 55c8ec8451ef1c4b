package telrifen;

import java.util.EventObject;

/**
 * Fields of the progress event; Bzip2 fills them before the listener is called.
 */
public class Bzip2ProgressEvent extends EventObject {

	public byte[] data = null;
	public String filename = null;
	public long bytesProcessed = 0;
	public int percentProcessed = 0;

	public Bzip2ProgressEvent(Object source) {
		super(source);
	}
}
