package telrifen;

import java.util.EventListener;

/**
 * Receives every Zipstream event; an implementer must provide all 3 methods.
 */
public interface ZipstreamEventListener extends EventListener {

	public void compressedData(ZipstreamCompressedDataEvent e);
	public void decompressedData(ZipstreamDecompressedDataEvent e);
	public void error(ZipstreamErrorEvent e);
}
