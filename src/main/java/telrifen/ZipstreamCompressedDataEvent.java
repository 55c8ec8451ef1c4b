package telrifen;

import java.util.EventObject;

/**
 * Fields of the compressedData event; Zipstream fills them before the listener is called.
 */
public class ZipstreamCompressedDataEvent extends EventObject {

	public byte[] data = null;

	public ZipstreamCompressedDataEvent(Object source) {
		super(source);
	}
}
