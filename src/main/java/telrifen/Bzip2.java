package telrifen;

import RalveVex.ByteUtil;
import RalveVex.EngineException;
import RalveVex.Bzip2Engine;
import RalveVex.Bzip2EventSink;
import RalveVex.LicenseBase;
import RalveVex.LicenseChecker;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Bzip2 component provides support for bzip2 compression
 * and decompression of files.
 **/
public class Bzip2  implements Bzip2EventSink, Serializable {	

	private Bzip2Engine engine = null;

	/**
	 * The engine receives this same lock object at construction.
	 */
	private Object lock = null;
	/**
	 * Transient, so a deserialized instance has no listener until one is added again.
	 */
	private transient Bzip2EventListener eventListener = null;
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
	 * Creates an instance of Bzip2
	 **/
	public Bzip2() {
		// Starts with no license, so getRuntimeLicense falls back to the machine key lookup.
		this(null);
	}

	public Bzip2(String runtimeLicense) {
		super();

		this.runtimeLicense = runtimeLicense;

		try {

			lock = new Object[0];

			// Create the engine
			engine = new Bzip2Engine(this, lock);

			// Set engine properties
			engine.initializing = true;
			// GUI availability is queried only when the engine asks for it.
			if (engine.isGuiAware()) engine.setGuiAvailable(Beans.isGuiAvailable());
			
			// Set default configuration values
			engine.setArchiveFile("");
			// Defaults are empty archive, path and file names.
			engine.setExtractToPath("");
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
	 * (Decompression only) The bzip2 file contents as a byte array.
	 **/
	public void setBzip2Data(byte[] value) throws TelriFenException {
		try {
			// Copies the caller's array, so later changes to it do not reach the engine. A null
			// value is passed through as null.
			engine.setBzip2Data(value != null ? value.clone() : null);
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * Shows whether or not there is more data in the bzip2 archive.
	 **/
	public boolean isHasMoreData()  {
		return engine.hasMoreData();
	}

	/**
	 * Sets the data of the file to be compressed from a range of a byte array.
	 **/
	public void setFileInputData(byte[] fileData, int fileDataOffset, int fileDataLength) throws TelriFenException {
		try {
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
			engine.setFileInputData(ByteUtil.toBytes(str, engine.getEncoding()));
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * (Decompression only) The bzip2 file contents as a range of a byte array.
	 **/
	public void setBzip2Data(byte[] dataToDecompress, int dataToDecompressOffset, int dataToDecompressLength) throws TelriFenException {
		try {
			engine.setBzip2Data(ByteUtil.copyRange(dataToDecompress, dataToDecompressOffset, dataToDecompressLength));
		} catch (EngineException e) {
			throw new TelriFenException(e);
		} 
	}

	/**
	 * (Decompression only) The bzip2 file contents as a String.
	 **/
	public void setBzip2Data(String dataToDecompress) throws TelriFenException {
		try {
			engine.setBzip2Data(ByteUtil.toBytes(dataToDecompress, engine.getEncoding()));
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
			runtimeLicense = LicenseChecker.checkMachineKey(36, Bzip2.class, oem);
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.abort();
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.extract();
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
				runtimeKeyChecked = true;
			}
			engine.reset();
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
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
				LicenseChecker.checkRuntimeKey(36, Bzip2.class, runtimeLicense);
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
			Bzip2BeginFileEvent event = new Bzip2BeginFileEvent(this);
			event.index = index;
			event.skip = skip[0];
			try {
				eventListener.beginFile(event);
			} catch (Throwable t) { 
				// A listener exception does not propagate. It is reported through the error
				// callback and handed to the engine with code -1.
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				Bzip2ErrorEvent errorEvent = new Bzip2ErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(e);
			}
			// Copied back even after a listener exception, so a skip set before the throw still
			// applies.
			skip[0] = event.skip;
		}
	}

	public void fireEndFile(int index) {
		if (eventListener != null) {
			Bzip2EndFileEvent event = new Bzip2EndFileEvent(this);
			event.index = index;
			try {
				eventListener.endFile(event);
			} catch (Throwable t) { 
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				Bzip2ErrorEvent errorEvent = new Bzip2ErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(e);
			}
		}
	}

	public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
		if (eventListener != null) {
			Bzip2ErrorEvent event = new Bzip2ErrorEvent(this);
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
				engine.reportError(e);
			}
			ignore[0] = event.ignore;
		}
	}

	public void fireOverwrite(String[] filename, boolean[] overwrite) {
		if (eventListener != null) {
			Bzip2OverwriteEvent event = new Bzip2OverwriteEvent(this);
			event.filename = filename[0];
			event.overwrite = overwrite[0];
			try {
				eventListener.overwrite(event);
			} catch (Throwable t) { 
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				Bzip2ErrorEvent errorEvent = new Bzip2ErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(e);
			}
			// Both the possibly changed filename and the overwrite choice go back to the engine
			// through element 0.
			filename[0] = event.filename;
			overwrite[0] = event.overwrite;
		}
	}

	public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
		if (eventListener != null) {
			Bzip2ProgressEvent event = new Bzip2ProgressEvent(this);
			// The listener receives the same array the engine passed in; it is not copied here.
			event.data = data;
			event.filename = filename;
			event.bytesProcessed = bytesProcessed;
			event.percentProcessed = percentProcessed;
			try {
				eventListener.progress(event);
			} catch (Throwable t) { 
				EngineException e =  new EngineException(t, -1, "External application error: " + t.getMessage());
				Bzip2ErrorEvent errorEvent = new Bzip2ErrorEvent(this);
				errorEvent.errorCode = e.getCode();
				errorEvent.description = e.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(e);
			}
		}
	}


	/**
	 * Only one listener is kept, and adding one replaces the previous one. This code never throws
	 * TooManyListenersException.
	 */
	public synchronized void addBzip2EventListener(Bzip2EventListener l) throws TooManyListenersException {
		eventListener = l;
	}

	/**
	 * Clears the listener whatever argument is passed, even one that was never added.
	 */
	public synchronized void removeBzip2EventListener(Bzip2EventListener l) {
		eventListener = null;
	}

}
