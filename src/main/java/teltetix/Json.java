/*
 * Wraps a JsonEngine so callers use bean-style properties and plain methods to read JSON through
 * parse and XPath navigation, write it with the start, put and end calls, and save it. Every
 * property getter and setter delegates to the engine. Every EngineException is rethrown as
 * TelteTixException. The operation methods share the licenseChecked flag, so the runtime key check
 * runs before each engine call until one check succeeds. The fire methods build event objects for
 * the one registered listener, and a listener failure goes to the listener's error handler and
 * then to engine.reportError.
 */
package teltetix;

import PridaRix.EngineException;
import PridaRix.EngineInterface;
import PridaRix.JsonEngine;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;

import java.io.Serializable;

public class Json implements EngineInterface, Serializable {
	private transient String unusedText = null;
	public String getAbout() {return AboutPropertyEditor.getAboutText();	}
	/**
	 * Ignores its argument, so the about text always comes from AboutPropertyEditor.getAboutText.
	 */
	public void setAbout(String aboutStr) {}
	public final static int etObject = 0;

	public final static int etArray = 1;

	public final static int etString = 2;

	public final static int etNumber = 3;

	public final static int etBool = 4;

	public final static int etNull = 5;

	
	/**
	 * Holds all parser and writer state; this class keeps only the listener and the license fields
	 * itself.
	 */
	private JsonEngine engine = null;
	private Object lock = null;
	/**
	 * Transient, so after deserialization it is null and the fire methods do nothing until a
	 * listener is added again.
	 */
	private transient JsonEventListener listener = null;
	/**
	 * Null or empty means no key is set yet; getRuntimeLicense fills it in lazily.
	 */
	private String license = null;
	/**
	 * Becomes true only after checkRuntimeKey returns normally; it is never reset, so a key set
	 * later is not checked again.
	 */
	private boolean licenseChecked = false;
	
	public Json() {
		// Passes a null key, so the key is resolved later by getRuntimeLicense or
		// setRuntimeLicense.
		this(null); 
	}
	
	
	public Json(String lic) {
		license=lic;
		try {
			
			
			// An empty Object array is Serializable, unlike a plain Object. It is shared with the
			// engine as its lock.
			lock = new Object[0];
			engine = new JsonEngine(this, lock);
			// The flag stays true while the defaults below are applied.
			engine.initializing = true;
			
			// register all properties:
			
			if (engine.supportsGuiMode()) {
				// GUI availability is passed on only when the engine says it supports GUI mode.
				engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
			}
			// Defaults: building the DOM and validation are on, overwrite is off, and every string
			// property is empty.
			engine.setBuildDOM(true);
			engine.setInputData("");
			engine.setInputFile("");
			engine.setOutputData("");
			engine.setOutputFile("");
			engine.setOverwrite(false);
			engine.setValidate(true);
			engine.setXElement("");
			engine.setXErrorPath("");
			engine.setXPath("");
			engine.setXText("");
			
			
			
		}
		catch (EngineException e) {
			
		}
		
		// This is outside the try, so initializing is cleared even when a default setter throws
		// partway through.
		engine.initializing = false;
		
	}

	
	public boolean isBuildDOM() {
		return engine.isBuildDOM();
	}
	
	/**
	 * Each setter uses the same pattern: delegate to the engine and wrap an EngineException in
	 * TelteTixException. The getters declare no exception.
	 */
	public void setBuildDOM(boolean buildDOM) throws TelteTixException {
		
		try {
			engine.setBuildDOM(buildDOM);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public String getInputData() {
		return engine.getInputData();
	}
	
	public void setInputData(String inputData) throws TelteTixException {
		
		try {
			engine.setInputData(inputData);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public String getInputFile() {
		return engine.getInputFile();
	}
	
	public void setInputFile(String inputFile) throws TelteTixException {
		
		try {
			engine.setInputFile(inputFile);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public String getOutputData() {
		return engine.getOutputData();
	}
	
	public void setOutputData(String outputData) throws TelteTixException {
		
		try {
			engine.setOutputData(outputData);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public String getOutputFile() {
		return engine.getOutputFile();
	}
	
	public void setOutputFile(String outputFile) throws TelteTixException {
		
		try {
			engine.setOutputFile(outputFile);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public boolean isOverwrite() {
		return engine.isOverwrite();
	}
	
	public void setOverwrite(boolean overwrite) throws TelteTixException {
		
		try {
			engine.setOverwrite(overwrite);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public boolean isValidate() {
		return engine.isValidate();
	}
	
	public void setValidate(boolean validate) throws TelteTixException {
		
		try {
			engine.setValidate(validate);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	
	
	public JSONElementList getXChildren() {
      	// Builds a new JSONElementList wrapper around the engine's list on each call.
      	return new JSONElementList(engine.getXChildren(), false);

	}
	public CommentList getXComments() {
      	return new CommentList(engine.getXComments(), false);

	}
	public String getXElement() {
		return engine.getXElement();
	}
	
	public void setXElement(String xElement) throws TelteTixException {
		
		try {
			engine.setXElement(xElement);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public int getXElementType() {
		return engine.getXElementType();
	}
	
	
	public String getXErrorPath() {
		return engine.getXErrorPath();
	}
	
	public void setXErrorPath(String xErrorPath) throws TelteTixException {
		
		try {
			engine.setXErrorPath(xErrorPath);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public String getXParent() {
		return engine.getXParent();
	}
	
	public String getXPath() {
		return engine.getXPath();
	}
	
	public void setXPath(String xPath) throws TelteTixException {
		
		try {
			engine.setXPath(xPath);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	public String getXSubTree() {
		return engine.getXSubTree();
	}
	
	public String getXText() {
		return engine.getXText();
	}
	
	public void setXText(String xText) throws TelteTixException {
		
		try {
			engine.setXText(xText);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		
		}
	}
	
	
	
	public String getRuntimeLicense() {
		// A stored non-empty key wins. Otherwise the machine key lookup runs and its result is
		// cached in license.
		if (license!=null && license.length()>0) return license;
		
		try {
			license = LicenseChecker.checkMachineKey(68, Json.class, new int[1]);
		} catch(Exception e) {
			
		}
		
		// If the lookup threw or returned null, the caller gets "" rather than null.
		return license==null ? "" : license;
	}
	
	public void setRuntimeLicense(String key) {
		
		// A null or empty key leaves the current key unchanged.
		if (key != null && key.length()>0) {
			license=key;
		}
	
		// "-" clears the key. It was first stored by the check above and is then replaced by null,
		// so the next getRuntimeLicense looks up the machine key again.
		if ("-".equals(key)) license=null;
		
	}
	
	public String config(String configurationString) throws TelteTixException {
		
		try {
			// The flag is set only after the check returns, so a throwing check is retried on
			// every later call.
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			// "NodeID" is matched without regard to case and is answered by LicenseBase rather
			// than the engine. It still passes the key check above.
			if ("NodeID".equalsIgnoreCase(configurationString)) return LicenseBase.LIC_GETNODEID();
			else return engine.config(configurationString);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	/**
	 * This method and every operation below it up to tryXPath follow config's pattern: the
	 * one-time key check, a single engine call, and EngineException rethrown as TelteTixException.
	 */
	public void endArray() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.endArray();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void endObject() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.endObject();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void flush() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.flush();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public boolean hasXPath(String xpath) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			return engine.hasXPath(xpath);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void loadSchema(String schemaData) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.loadSchema(schemaData);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void parse() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.parse();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void putComment(String text) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.putComment(text);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void putName(String name) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.putName(name);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void putProperty(String name, String value, int type) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.putProperty(name, value, type);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void putRaw(String data) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.putRaw(data);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void putValue(String value, int type) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.putValue(value, type);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void remove() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.remove();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void reset() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.reset();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void save() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.save();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	/**
	 * Unlike setInputFile and setInputData, the stream setters go through the key check.
	 */
	public void setInputStream(java.io.InputStream value) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.setInputStream(value);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void setOutputStream(java.io.OutputStream value) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.setOutputStream(value);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void startArray() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.startArray();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public void startObject() throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			engine.startObject();
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	public boolean tryXPath(String xpath) throws TelteTixException {
		
		try {
			if (!licenseChecked) {
				LicenseChecker.checkRuntimeKey(68, Json.class, license);
				licenseChecked = true;
			}
		
			
			return engine.tryXPath(xpath);
		
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	/**
	 * Skips the key check, so disposal works whether or not a key was ever checked. A null engine
	 * makes it a no-op.
	 */
	public void dispose() throws TelteTixException {
		
		try {
			if (engine != null) {
				engine.dispose();
			}
		}
		catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}
	
	public void fireCharacters(String text) {
		// With no listener the event is dropped and no object is built.
		if (listener != null) {
			JsonCharactersEvent e = new JsonCharactersEvent(this);
			e.text = text;
			try {
				
				listener.characters(e);
			}
			catch (Throwable t) {
				// Any Throwable from the listener becomes an EngineException with code -1 and the
				// prefixed message, for example "External application error: boom".
				EngineException ee = new EngineException(t, -1, "External application error: "+ t.getMessage());
				JsonErrorEvent err = new JsonErrorEvent(this);
				err.errorCode = ee.getCode();
				err.description = ee.getMessage();
			
				// This call is outside the try, so a throw from listener.error escapes this method
				// and reportError is not reached.
				listener.error(err);
			
				engine.reportError(ee);
			}
		}
	}
	
	public void fireEndElement(String element) {
		if (listener != null) {
			JsonEndElementEvent e = new JsonEndElementEvent(this);
			e.element = element;
			try {
				
				listener.endElement(e);
			}
			catch (Throwable t) {
				EngineException ee = new EngineException(t, -1, "External application error: "+ t.getMessage());
				JsonErrorEvent err = new JsonErrorEvent(this);
				err.errorCode = ee.getCode();
				err.description = ee.getMessage();
			
				listener.error(err);
			
				engine.reportError(ee);
			}
		}
	}
	
	public void fireError(int errorCode, String description) {
		if (listener != null) {
			JsonErrorEvent e = new JsonErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				
				listener.error(e);
			}
			catch (Throwable t) {
				// A failure in the error handler itself goes only to engine.reportError and is not
				// sent back to listener.error.
				EngineException ee = new EngineException(t, -1, "External application error: "+ t.getMessage());
			
				engine.reportError(ee);
			}
		}
	}
	
	public void fireIgnorableWhitespace(String text) {
		if (listener != null) {
			JsonIgnorableWhitespaceEvent e = new JsonIgnorableWhitespaceEvent(this);
			e.text = text;
			try {
				
				listener.ignorableWhitespace(e);
			}
			catch (Throwable t) {
				EngineException ee = new EngineException(t, -1, "External application error: "+ t.getMessage());
				JsonErrorEvent err = new JsonErrorEvent(this);
				err.errorCode = ee.getCode();
				err.description = ee.getMessage();
			
				listener.error(err);
			
				engine.reportError(ee);
			}
		}
	}
	
	public void fireJSON(String text) {
		if (listener != null) {
			JsonJSONEvent e = new JsonJSONEvent(this);
			e.text = text;
			try {
				
				listener.JSON(e);
			}
			catch (Throwable t) {
				EngineException ee = new EngineException(t, -1, "External application error: "+ t.getMessage());
				JsonErrorEvent err = new JsonErrorEvent(this);
				err.errorCode = ee.getCode();
				err.description = ee.getMessage();
			
				listener.error(err);
			
				engine.reportError(ee);
			}
		}
	}
	
	public void fireStartElement(String element) {
		if (listener != null) {
			JsonStartElementEvent e = new JsonStartElementEvent(this);
			e.element = element;
			try {
				
				listener.startElement(e);
			}
			catch (Throwable t) {
				EngineException ee = new EngineException(t, -1, "External application error: "+ t.getMessage());
				JsonErrorEvent err = new JsonErrorEvent(this);
				err.errorCode = ee.getCode();
				err.description = ee.getMessage();
			
				listener.error(err);
			
				engine.reportError(ee);
			}
		}
	}
	
	
	public synchronized void addJsonEventListener(JsonEventListener l) throws java.util.TooManyListenersException {
		// Only one listener is held, and adding one replaces the previous listener. Nothing here
		// throws TooManyListenersException.
		listener = l;
	}
	public synchronized void removeJsonEventListener(JsonEventListener l) {
		// Clears the listener only when the same instance is passed; a different one leaves the
		// listener registered.
		if (listener == l)
			listener = null;
	}
}
