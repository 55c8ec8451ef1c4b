package telrifen;

import java.util.EventObject;

/**
 * Fields of the decompressedData event; Zipstream fills them before the listener is called.
 */
public class ZipstreamDecompressedDataEvent extends EventObject {

	public byte[] data = null;

	public ZipstreamDecompressedDataEvent(Object source) {
		super(source);
	}
}
