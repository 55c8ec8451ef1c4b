package telrifen;

/**
 * Every callback is empty, so a subclass overrides only the events it handles.
 */
public class DefaultZipstreamEventListener implements ZipstreamEventListener {

	// This is only a default implementation of the ZipstreamEventListener.
	// Override the methods you wish to implement.

	public void compressedData(ZipstreamCompressedDataEvent e){}
	public void decompressedData(ZipstreamDecompressedDataEvent e){}
	public void error(ZipstreamErrorEvent e){}
}
