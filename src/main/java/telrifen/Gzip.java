package telrifen;

import RalveVex.ByteUtil;
import RalveVex.EngineException;
import RalveVex.GzipEngine;
import RalveVex.GzipEventSink;
import RalveVex.LicenseBase;
import RalveVex.LicenseChecker;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Gzip component provides support for gzip compression
 * and decompression of files.
 **/
public class Gzip  implements GzipEventSink, Serializable {	
	private transient String unusedText = null;

	// Compression methods
	public static final int cmDeflate = 0;
	/**
	 * These values are the ones passed to the engine's compression method. The constructor's
	 * default of 0 is cmDeflate.
	 */
	public static final int cmLZCCompress = 1;


	private GzipEngine engine = null;

	/**
	 * The engine receives this same lock object at construction.
	 */
	private Object lock = null;
	/**
	 * Transient, so a deserialized instance has no listener until one is added again.
	 */
	private transient GzipEventListener eventListener = null;
	private String runtimeLicense = null;
	/**
	 * Set after the first runtime key check that returns normally, so later calls skip the check.
	 * If the check throws, the flag stays false and the next call checks again.
	 */
	private boolean runtimeKeyChecked = false;

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Exists only so the About bean property has a setter.
	 */
	public void setAbout(String about) { 
		// ignored
	}

	/**
	 * Creates an instance of Gzip
	 **/
	public Gzip() {
		// Starts with no license, so getRuntimeLicense falls back to the machine key lookup.
		this(null);
	}

	public Gzip(String runtimeLicense) {
		super();

		this.runtimeLicense = runtimeLicense;

		try {

			lock = new Object[0];

			// Create the engine
			engine = new GzipEngine(this, lock);

			// Set engine properties
			engine.initializing = true;
			// GUI availability is queried only when the engine asks for it.
			if (engine.needsGuiCheck()) engine.setGuiAvailable(Beans.isGuiAvailable());
			
			// Set default configuration values
			engine.setArchiveFile("");
			// Defaults are compression level 4, method cmDeflate, and empty archive, path and
			// file names.
			engine.setCompressionLevel(4);
			engine.setCompressionMethod(cmDeflate);
			engine.setExtractToPath("");
			engine.setFileCompressedName("");
			engine.setFileDecompressedName("");

		} catch (EngineException e) {
			// do nothing
		}

		// Sits outside the try, so the initializing flag is cleared even when a default setter
		// throws.
		engine.initializing = false;
	}

	/**
	 * The name of the zip, gzip, tar, or jar archive.
	 **/
	public String getArchiveFile()  {
		return engine.getArchiveFile();
	}

	public void setArchiveFile(String value) throws TelriFenException {
		try {
			engine.setArchiveFile(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * The compression level to use.
	 **/
	public int getCompressionLevel()  {
		return engine.getCompressionLevel();
	}

	public void setCompressionLevel(int value) throws TelriFenException {
		try {
			engine.setCompressionLevel(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * The compression method for the component to use: cmDeflate or cmLZCCompress.
	 **/
	public int getCompressionMethod()  {
		return engine.getCompressionMethod();
	}

	public void setCompressionMethod(int value) throws TelriFenException {
		try {
			engine.setCompressionMethod(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * A base path to decompress to.
	 **/
	public String getExtractToPath()  {
		return engine.getExtractToPath();
	}

	public void setExtractToPath(String value) throws TelriFenException {
		try {
			engine.setExtractToPath(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * The date and time of the compressed file, as stored within the gzip archive.
	 **/
	public long getFileCompressedDate()  {
		return engine.getFileCompressedDate();
	}

	/**
	 * Filename, as stored inside of the archive.
	 **/
	public String getFileCompressedName()  {
		return engine.getFileCompressedName();
	}

	public void setFileCompressedName(String value) throws TelriFenException {
		try {
			engine.setFileCompressedName(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * File name to decompress to, or compress from.
	 **/
	public String getFileDecompressedName()  {
		return engine.getFileDecompressedName();
	}

	public void setFileDecompressedName(String value) throws TelriFenException {
		try {
			engine.setFileDecompressedName(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Gets the size of the file, as decompressed outside the archive.
	 **/
	public long getFileDecompressedSize()  {
		return engine.getFileDecompressedSize();
	}

	/**
	 * The data of the file to be compressed.
	 **/
	public byte[] getFileInputData()  {
		return engine.getFileInputData();
	}

	public void setFileInputData(byte[] value) throws TelriFenException {
		try {
			// Copies the caller's array, so later changes to it do not reach the engine. A null
			// value is passed through as null.
			engine.setFileInputData(value != null ? value.clone() : null);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * (Decompression only) The gzip file contents as a byte array.
	 **/
	public void setGzipData(byte[] value) throws TelriFenException {
		try {
			// Copies the caller's array, so later changes to it do not reach the engine. A null
			// value is passed through as null.
			engine.setGzipData(value != null ? value.clone() : null);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Shows whether or not there is more data in the gzip archive.
	 **/
	public boolean isHasMoreData()  {
		return engine.hasMoreData();
	}

	/**
	 * Sets the data of the file to be compressed from a range of a byte array.
	 **/
	public void setFileInputData(byte[] fileData, int fileDataLength, int fileDataOffset) throws TelriFenException {
		try {
			// Note the argument order: length comes before offset.
			engine.setFileInputData(ByteUtil.copyRange(fileData, fileDataOffset, fileDataLength));
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Sets the data of the file to be compressed from a String, encoded with the engine's charset.
	 **/
	public void setFileInputData(String str) throws TelriFenException {
		try {
			// The bytes depend on the engine's charset at the time of this call.
			engine.setFileInputData(ByteUtil.toBytes(str, engine.getCharset()));
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * (Decompression only) The gzip file contents as a range of a byte array.
	 **/
	public void setGzipData(byte[] dataToDecompress, int dataToDecompressLength, int dataToDecompressOffset) throws TelriFenException {
		try {
			engine.setGzipData(ByteUtil.copyRange(dataToDecompress, dataToDecompressOffset, dataToDecompressLength));
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * (Decompression only) The gzip file contents as a String.
	 **/
	public void setGzipData(String dataToDecompress) throws TelriFenException {
		try {
			engine.setGzipData(ByteUtil.toBytes(dataToDecompress, engine.getCharset()));
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Get the RuntimeLicense for this component.
	 *
	 **/
	public String getRuntimeLicense()  {
		// A stored non-empty license wins. A null or empty value falls through to the machine key
		// lookup, and the result is stored for later calls.
		if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
		try {
			int[] oem = new int[1];
			runtimeLicense = LicenseChecker.checkMachineKey(32, Gzip.class, oem);
		} catch (Exception ex) {}
		// Returns an empty string, never null, when no license is found.
		if (runtimeLicense == null) return "";
		else return runtimeLicense;
	}
	/**
	 * Set the RuntimeLicense for this component.
	 *
	 **/
	public void setRuntimeLicense(String key) {
		// A null or empty key leaves the current license unchanged. "-" clears it, so the next
		// getRuntimeLicense looks up the machine key again.
		if (key != null && key.length() > 0) runtimeLicense = key;
		if ("-".equals(key)) runtimeLicense = null;
	}

	/**
	 * Aborts the current operation.
	 **/
	public void abort() throws TelriFenException {
		try {
			// Each operation runs the runtime key check once per instance before calling the
			// engine. A check failure reaches the caller as TelriFenException.
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.abort();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Appends to the archive.
	 **/
	public void append() throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.append();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Compresses the input into the archive.
	 **/
	public void compress() throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.compress();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Sets or retrieves component configuration settings.
	 *
	 * "NodeID" returns the license node id.
	 **/
	public String config(String configurationString) throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			// NodeID is matched case-insensitively and answered here without reaching the engine,
			// but only after the key check.
			if ("NodeID".equalsIgnoreCase(configurationString)) {
				return LicenseBase.LIC_GETNODEID();
			}
			return engine.config(configurationString);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Extracts the current file from the archive.
	 **/
	public void extract() throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.extract();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Extracts all of the files from the archive.
	 **/
	public void extractAll() throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.extractAll();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Resets the component.
	 **/
	public void reset() throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.reset();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Scans the archive for files.
	 **/
	public void scan() throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.scan();
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Sets an input stream containing an existing archive.
	 **/
	public void setArchiveInputStream(InputStream value) throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.setArchiveInputStream(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Sets an output stream to receive the compressed archive.
	 **/
	public void setArchiveOutputStream(OutputStream value) throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.setArchiveOutputStream(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Sets an input stream containing the data for the file to be compressed.
	 **/
	public void setFileInputStream(InputStream value) throws TelriFenException {
		try {
			if (!runtimeKeyChecked) {
				LicenseChecker.checkRuntimeKey(32, Gzip.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.setFileInputStream(value);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
		* Clean up resources used by this component.
		**/
	public void dispose() throws TelriFenException {
		try {
			// Skips the engine call when engine is null.
			if (engine != null) {
				engine.dispose();
			}
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Disposes the engine when the object is collected. super.finalize runs even if dispose
	 * throws.
	 */
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * The array arguments carry values both ways. The listener's change to skip is copied back
	 * into element 0 for the engine. With no listener, the arrays are left untouched.
	 */
	public void fireBeginFile(int index, boolean[] skip) {
		if (eventListener != null) {
			GzipBeginFileEvent event = new GzipBeginFileEvent(this);
			event.index = index;
			event.skip = skip[0];
			try {
				eventListener.beginFile(event);
			} catch (Throwable t) { 
				// A listener exception does not propagate. It is reported through the error
				// callback and handed to the engine with code -1.
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				GzipErrorEvent errorEvent = new GzipErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.setCallbackError(e);
			}
			// Copied back even after a listener exception, so a skip set before the throw still
			// applies.
			skip[0] = event.skip;
		}
	}

	public void fireEndFile(int index) {
		if (eventListener != null) {
			GzipEndFileEvent event = new GzipEndFileEvent(this);
			event.index = index;
			try {
				eventListener.endFile(event);
			} catch (Throwable t) { 
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				GzipErrorEvent errorEvent = new GzipErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.setCallbackError(e);
			}
		}
	}

	public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
		if (eventListener != null) {
			GzipErrorEvent event = new GzipErrorEvent(this);
			event.description = description;
			event.errorCode = errorCode;
			event.index = index;
			event.filename = filename;
			event.ignore = ignore[0];
			try {
				eventListener.error(event);
			} catch (Throwable t) { 
				// No error event is raised here, so error() is never called again for its own
				// failure.
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				engine.setCallbackError(e);
			}
			ignore[0] = event.ignore;
		}
	}

	public void fireOverwrite(String[] filename, boolean[] overwrite) {
		if (eventListener != null) {
			GzipOverwriteEvent event = new GzipOverwriteEvent(this);
			event.filename = filename[0];
			event.overwrite = overwrite[0];
			try {
				eventListener.overwrite(event);
			} catch (Throwable t) { 
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				GzipErrorEvent errorEvent = new GzipErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.setCallbackError(e);
			}
			// Both the possibly changed filename and the overwrite choice go back to the engine
			// through element 0.
			filename[0] = event.filename;
			overwrite[0] = event.overwrite;
		}
	}

	public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
		if (eventListener != null) {
			GzipProgressEvent event = new GzipProgressEvent(this);
			// The listener receives the same array the engine passed in; it is not copied here.
			event.data = data;
			event.filename = filename;
			event.bytesProcessed = bytesProcessed;
			event.percentProcessed = percentProcessed;
			try {
				eventListener.progress(event);
			} catch (Throwable t) { 
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				GzipErrorEvent errorEvent = new GzipErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.setCallbackError(e);
			}
		}
	}


	/**
	 * Only one listener is kept, and adding one replaces the previous one. This code never throws
	 * TooManyListenersException.
	 */
	public synchronized void addGzipEventListener(GzipEventListener l) throws TooManyListenersException {
		eventListener = l;
	}

	public synchronized void removeGzipEventListener(GzipEventListener l) {
		if (eventListener == l)
			eventListener = null;
	}

}
