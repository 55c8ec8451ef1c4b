/*
 * Wraps a ZcompressEngine as a serializable JavaBean that both configures the engine and takes
 * calls back from it. Property setters pass file names, byte arrays or strings to the engine and
 * turn its EngineException into TelriFenException. The processing methods and the stream setters
 * first verify the runtime license key, once per instance, and then delegate to the engine. The
 * engine is built with this object as its ZcompressCallback. The fire methods turn its callbacks
 * into events for the single registered listener and copy the listener's answers back through
 * one-element arrays.
 */
package telrifen;

import RalveVex.ZcompressEngine;
import RalveVex.ByteUtil;
import RalveVex.EngineException;
import RalveVex.ZcompressCallback;
import RalveVex.LicenseChecker;
import RalveVex.LicenseBase;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Compresses and decompresses files in the LZC format.
 */
public class Zcompress implements ZcompressCallback, Serializable {
    
    private transient String unusedText = null;        
    
    /**
     * The Engine associated with this class.
     */
    private ZcompressEngine engine = null;
    
    
    /**
     * Lock object passed to the engine.
     */
    private Object monitor = null;
    
    /**
     * An object that receives Zcompress events.
     */
    private transient ZcompressEventListener eventListener = null;
 
	
	/**
	 * The runtime license key.
	 */
	private String runtimeLicense = null;

	/**
	 * Becomes true once the runtime key has passed LicenseChecker.checkRuntimeKey; every
	 * processing method and stream setter tests it first, so later calls skip the check, and
	 * because the field is not transient a serialized copy keeps the passed state.
	 */
	private boolean licenseChecked = false;

  /**
   * Read-only About property for the property editor.
   */ 
  public String getAbout() {
    // The text comes from AboutPropertyEditor's static getAboutText, not from this instance, so
    // every Zcompress reports the same value.
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * The About property ignores any value that is set.
   */ 
  public void setAbout(String s) {
  }

  /**
   * Constructs a Zcompress object with default values.
   */
  public Zcompress() {
    // Delegates with a null key, so no runtime license is stored until setRuntimeLicense is called
    // or getRuntimeLicense looks one up from the machine.
    this(null);
  }

  
  /**
   * Constructs a Zcompress object with default values.
   */
  public Zcompress(String rtLic) {
		// The key is stored before the engine exists and is only read later, by getRuntimeLicense
		// and by the one-time check in the licensed methods.
		runtimeLicense = rtLic;
		try {
				// A zero-length array is the lock object handed to the engine; unlike a bare
				// Object it is Serializable, which fits this non-transient field.
				monitor = new Object[0];
				engine = new ZcompressEngine(this, monitor);
				// The engine's initializing flag is raised around the default assignments below
				// and lowered after the try, so it is cleared even when one of them throws.
				engine.initializing = true;
        // Beans.isGuiAvailable is forwarded only when the engine reports that it is GUI-aware.
        if (engine.isGuiAware()) {
          engine.setGuiAvailable(Beans.isGuiAvailable());
        }
				// Both file names default to empty strings; any EngineException from this setup is
				// dropped by the empty catch below.
				engine.setArchiveFile("");
				engine.setFileDecompressedName("");
		} catch (EngineException e) {
		}
		engine.initializing = false;
	}

  
  /**
   * The name of the zip, gzip, tar, or jar archive.
   */
  public String getArchiveFile() {
    return engine.getArchiveFile();
  }
  
  /**
   * The name of the zip, gzip, tar, or jar archive.
   */
  public void setArchiveFile(String archiveFile) throws TelriFenException {
    try {
      // Like every setter here, the engine's EngineException is rethrown wrapped in
      // TelriFenException, while the getters call the engine directly; this setter runs no license
      // check.
      engine.setArchiveFile(archiveFile);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
    return;
  }
  
  /**
   * File name to decompress to, or compress from.
   */
  public String getFileDecompressedName() {
    return engine.getFileDecompressedName();
  }
  
  /**
   * File name to decompress to, or compress from.
   */
  public void setFileDecompressedName(String fileDecompressedName) throws TelriFenException {
    try {
      engine.setFileDecompressedName(fileDecompressedName);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
    return;
  }
  
  /**
   * The data of the file to be compressed.
   */
  public byte[] getFileInputData() {
    return engine.getFileInputData();
  }
  
  /**
   * The data of the file to be compressed.
   */
  public void setFileInputData(byte[] val) throws TelriFenException {
    try {
      // The array is cloned so later writes to the caller's buffer do not reach the engine; a null
      // argument is passed on as null instead of being cloned.
      engine.setFileInputData(val==null?null:val.clone());
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
    return;
  }
  
  /**
   * (Decompression only) The LZC compressed file contents as a byte array.
   */
  public void setZCompressData(byte[] val) throws TelriFenException{
    try {
      // Cloned for the same reason as in setFileInputData; there is no matching getter, so this
      // data can only be written.
      engine.setZCompressData(val==null?null:val.clone());
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
    return;
  }
  
  /**
   * @see setFileInputData
   */
  public void setFileInputData(byte[] val, int off, int len) throws TelriFenException {
    try {
      // The engine receives ByteUtil.copyRange(val, off, len) instead of the whole array, so off
      // and len choose the part of val that is stored.
      engine.setFileInputData(ByteUtil.copyRange(val, off, len));
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * @see setFileInputData
   */
  public void setFileInputData(String val) throws TelriFenException {
    try {
      // The string becomes bytes in the engine's current encoding, so the encoding has to be
      // configured before this call to affect the result.
      engine.setFileInputData(ByteUtil.toBytes(val, engine.getEncoding()));
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  
  
  /**
   * @see setZCompressData(byte[])
   */
  public void setZCompressData(byte[] val, int off, int len) throws TelriFenException {
    try {
      // Same range handling as the three-argument setFileInputData, applied to the compressed
      // data.
      engine.setZCompressData(ByteUtil.copyRange(val, off, len));
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  
  
  /**
   * @see setZCompressData(byte[])
   */
  public void setZCompressData(String val) throws TelriFenException {
    try {
      // Encoded with the engine's current encoding, like the string overload of setFileInputData.
      engine.setZCompressData(ByteUtil.toBytes(val, engine.getEncoding()));
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
    
  }
  
//RuntimeLicense
	/**
	 * The runtime license key.
	 */
	public String getRuntimeLicense() {
		// A non-empty stored key is returned as it is; otherwise a machine key is requested from
		// LicenseChecker and cached in the field, any exception from that lookup is ignored, and a
		// null result becomes "" so callers never receive null.
		if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(35, Zcompress.class, new int[1]);
		} catch (Exception e) {
		}
		return runtimeLicense == null ? "" : runtimeLicense;
	}
	/**
	 * The runtime license key.
	 */
	public void setRuntimeLicense(String rt) {
		// Null or empty input leaves the key unchanged, and "-" clears it: the first test stores
		// "-", then the second resets the field to null, so the next getRuntimeLicense call looks
		// the key up again.
		if (rt != null && rt.length() > 0) runtimeLicense = rt;
		if ("-".equals(rt)) runtimeLicense = null;
	}
  
  /* Methods */
  
  /**
   * This method aborts the internal processing of an archive file.
   */
  public void abort() throws TelriFenException {
    try {
			// licenseChecked is set only after checkRuntimeKey returns normally, so if the check
			// throws, the flag stays false and the next licensed call checks again.
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.abort();
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * This method compresses the file.
   */
  public void compress() throws TelriFenException {
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.compress();
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * This method is used to set and retrieve configuration settings for the component.
   */
  public String config(String configurationString) throws TelriFenException {
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
			// "NodeID", matched without regard to case, is answered by LicenseBase.LIC_GETNODEID
			// instead of the engine; for example "nodeid" never reaches engine.config, while any
			// other string does.
			if ("NodeID".equalsIgnoreCase(configurationString))
				return LicenseBase.LIC_GETNODEID();
			else
	      return engine.config(configurationString);
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * This method extracts the file.
   */
  public void extract() throws TelriFenException {
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.extract();
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * This method resets the component's state.
   */
  public void reset() throws TelriFenException {
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.reset();
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * A java.io.InputStream for reading from the archive file.
   */
  public void setArchiveInputStream(InputStream val) throws TelriFenException {
    // Unlike setArchiveFile and setFileInputData, the stream setters also pass the one-time
    // license check before the stream is handed to the engine.
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.setArchiveInputStream(val);
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * A java.io.OutputStream for writing to the archive file.
   */
  public void setArchiveOutputStream(OutputStream val) throws TelriFenException {
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.setArchiveOutputStream(val);
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * A java.io.InputStream for reading from the file to be compressed.
   */
  public void setFileInputStream(InputStream val) throws TelriFenException {
    try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(35, Zcompress.class, runtimeLicense);
				licenseChecked = true;
			}
      engine.setFileInputStream(val);
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }
  
  /**
   * This method releases the engine's resources.
   */
  public void dispose() throws TelriFenException {
    try {
      // The null test lets dispose run even when engine was never assigned; finalize also reaches
      // this method.
      if (engine != null) {
        engine.dispose();
      }
    } catch (EngineException e) {
  		throw new TelriFenException(e);
  	}
  }

	/**
	 * Finalization disposes the engine, and the finally block makes super.finalize run even when
	 * dispose throws TelriFenException.
	 */
	@Override
	protected void finalize() throws Throwable {
	  try {
	    dispose();
	  } finally {
	    super.finalize();
	  }
	}
 
  
  /**
   * Adds the specified ZcompressEventListener to receive ZcompressEvents.
   */
  public synchronized void addZcompressEventListener(ZcompressEventListener l)
      throws TooManyListenersException {
    // Only one listener is kept: a second add replaces the first, and this body never raises
    // TooManyListenersException.
    eventListener = l;
  }
  
  /**
   * Removes the specified ZcompressEventListener so that it no longer receives ZcompressEvents.
   */
  public synchronized void removeZcompressEventListener(ZcompressEventListener l) {
    // Removal compares by reference, so passing any listener other than the registered one leaves
    // the registered one in place.
    if (eventListener == l)
      eventListener = null;
  }
  
  /**
   * Does nothing without a listener, leaving skip untouched. skip is a one-element in/out array:
   * its value goes into the event, and whatever the listener leaves in event.skip is written back,
   * even when the listener threw.
   */
  public void fireBeginFile(int index, boolean[] skip) {
    if (eventListener != null) {
      ZcompressBeginFileEvent beginfileEvent = new ZcompressBeginFileEvent(this);
      beginfileEvent.index = index;
      beginfileEvent.skip = skip[0];

      try {
        eventListener.beginFile(beginfileEvent);
      }
      catch (Throwable e) {
        // A listener failure is wrapped as an EngineException with code -1, the prefix "External
        // application error: " and the listener's own message. It is sent to the same listener as
        // an error event and then passed to engine.reportError. The nested error call has no
        // handler of its own, so an exception from it leaves this method.
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        ZcompressErrorEvent errorEvent = new ZcompressErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(ex);
      }

      skip[0] = beginfileEvent.skip;
    }
  }
  
  /**
   * Same dispatch as fireBeginFile, but there is no value for the listener to hand back.
   */
  public void fireEndFile(int index) {
    if (eventListener != null) {
      ZcompressEndFileEvent endfileEvent = new ZcompressEndFileEvent(this);
      endfileEvent.index = index;

      try {
        eventListener.endFile(endfileEvent);
      }
      catch (Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        ZcompressErrorEvent errorEvent = new ZcompressErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }
  
  /**
   * The ignore flag travels the same way as skip in fireBeginFile: it is copied into the event and
   * read back after the listener returns or throws.
   */
  public void fireError(String description, int errorCode, int index, String filename, boolean[] ignore) {
    if (eventListener != null) {
      ZcompressErrorEvent errorEvent = new ZcompressErrorEvent(this);
      errorEvent.description = description;
      errorEvent.errorCode = errorCode;
      errorEvent.index = index;
      errorEvent.filename = filename;
      errorEvent.ignore = ignore[0];

      try {
        eventListener.error(errorEvent);
      }
      catch (Throwable e) {
        // Here a throwing listener is reported only through engine.reportError, and no second
        // error event is sent to the same listener.
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        engine.reportError(ex);
      }

      ignore[0] = errorEvent.ignore;
    }
  }
  
  /**
   * Both arrays are in/out: the listener may change the target name and the overwrite decision,
   * and both are copied back into index 0 of the caller's arrays.
   */
  public void fireOverwrite(String[] filename, boolean[] overwrite) {
    if (eventListener != null) {
      ZcompressOverwriteEvent overwriteEvent = new ZcompressOverwriteEvent(this);
      overwriteEvent.filename = filename[0];
      overwriteEvent.overwrite = overwrite[0];

      try {
        eventListener.overwrite(overwriteEvent);
      }
      catch (Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        ZcompressErrorEvent errorEvent = new ZcompressErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(ex);
      }

      filename[0] = overwriteEvent.filename;
      overwrite[0] = overwriteEvent.overwrite;
    }
  }
  
  /**
   * The data array is placed on the event as it is, without a copy, so the listener sees the
   * caller's buffer; nothing is read back from this event.
   */
  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed) {
    if (eventListener != null) {
      ZcompressProgressEvent progressEvent = new ZcompressProgressEvent(this);
      progressEvent.data = data;
      progressEvent.filename = filename;
      progressEvent.bytesProcessed = bytesProcessed;
      progressEvent.percentProcessed = percentProcessed;

      try {
        eventListener.progress(progressEvent);
      }
      catch (Throwable e) {
        EngineException ex = new EngineException(e, -1, "External application error: " + e.getMessage());
        ZcompressErrorEvent errorEvent = new ZcompressErrorEvent(this);
        errorEvent.errorCode = ex.getCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }
}
