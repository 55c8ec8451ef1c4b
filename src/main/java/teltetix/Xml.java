package teltetix;

import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicensedComponent;
import PridaRix.NativeDeclaration;
import PridaRix.XmlEngine;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
    Component for parsing, navigating and writing XML documents.
*/
public class Xml implements LicensedComponent, Serializable 
{

	
	private transient String unusedText = null;
	
	
	
		private XmlEngine parser = null;	
		private Object lock = null;
		/**
		 * Because this field is transient, a deserialized instance has no listener until one is
		 * added again.
		 */
		private transient XmlEventListener eventListener = null;

	
	public String getAbout() { return AboutPropertyEditor.getAboutText(); }
	
	/**
	 * The About text is read-only; the value passed in is ignored.
	 */
	public void setAbout(String value) {}

	
	/// Runtime license key
	private String runtimeLicense = null;
	
	/**
	* Sets a runtime license key. The value "-" clears it.
	* @param value The new value of the runtime license key
	*/
	public void setRuntimeLicense(String value) { 
		// A null or empty value leaves the stored key unchanged. "-" is not empty, so it is first
		// stored and then cleared by the next check; this clear must stay after the store.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
		}
		if ("-".equals(value)) {
			runtimeLicense = null;
		}
	}
	
	/**
	* Returns the current runtime license key
	* @return The current runtime license key
	*/
	public String getRuntimeLicense() {
		// An explicitly set key wins. Otherwise a machine key is looked up and cached in
		// runtimeLicense, so later calls and checkLicense reuse it.
		if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
		try {
			int[] warnings = new int[1];
			// The one-element array only receives warnings from the lookup and is not read here.
			// Any lookup exception is swallowed, leaving runtimeLicense as it was.
			runtimeLicense = PridaRix.LicenseChecker.checkMachineKey(82, Xml.class, warnings);
		} catch(Exception e) {}
		// Callers never get null from this getter; a missing key is reported as "".
		if (runtimeLicense == null) return "";
		else return runtimeLicense;
	}
	
	private boolean licenseChecked = false;
	/**
	 * The runtime key is verified once per instance. The flag is set only after checkRuntimeKey
	 * returns, so a failed check is repeated on the next licensed call. It reads the
	 * runtimeLicense field directly, so no machine-key lookup happens here.
	 */
	private void checkLicense() throws EngineException
		{if (!licenseChecked) {
			PridaRix.LicenseChecker.checkRuntimeKey(82, Xml.class, runtimeLicense);
			licenseChecked = true;
		}}
	
	/**
	* Creates an instance of this class.
	* @see PridaRix.LicensedComponent
	*/
	public Xml() {
		// No runtime key is given. checkLicense then passes null unless a key is set later or
		// getRuntimeLicense has cached a machine key.
		this(null);
	}
	
	/**
	* Creates an instance of this class using the given runtime license key.
	* @see PridaRix.LicensedComponent
	* @param rtKey Runtime license key
	*/
	public Xml(String rtKey) {
		runtimeLicense = rtKey;
		
				try
		{
			// The lock object is created before the engine because the engine receives it at
			// construction.
			lock = new Object();
			this.parser = new XmlEngine(this, lock);	
			// The constructing flag is raised while the defaults below are applied and lowered
			// after the block.
			parser.constructing = true;
					// Design mode is only set when the engine reports it needs initialisation. It
					// follows whether a GUI is available.
					if (parser.needsInit())
				parser.setDesignMode(Beans.isGuiAvailable());
					// Defaults: DOM building and validation on, overwrite off, and every input,
					// output and X* string empty.
					parser.setBuildDOM(true);
			parser.setInputData("");
			parser.setInputFile("");
			parser.setOutputData("");
			parser.setOutputFile("");
			parser.setOverwrite(false);
			parser.setValidate(true);
			parser.setXElement("");
			parser.setXNamespace("");
			parser.setXPath("");
			parser.setXPrefix("");
			parser.setXText("");
			
		}
		catch (EngineException e)
		{
		}
		// This runs even when a setter above threw, because that EngineException is swallowed.
		this.parser.constructing = false;
	}

	
	/**
	
	 * A value indicating whether or not the document's Document Object Model (DOM) is built. 
	 */
	public boolean isBuildDOM()
		{ return parser.isBuildDOM(); }
	/**
	 * A value indicating whether or not the document's Document Object Model (DOM) is built. 
	 * @param build A value indicating whether or not the document's Document Object Model (DOM) is built. 
	 */
	public void setBuildDOM(boolean build) 
			throws
				TelteTixException
	{
		// Like every property setter here, engine errors are rethrown as TelteTixException.
		// Property getters and setters skip checkLicense; only the methods below call it.
		try { parser.setBuildDOM(build); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The string buffer containing the XML input document. 
	 */
	public String getInputData()
		{ return parser.getInputData(); }
	/**
	 * The string buffer containing the XML input document. 
	 * @param value The string buffer containing the XML input document. 
	 */
	public void setInputData(String value) 
			throws
				TelteTixException
	{
		try { parser.setInputData(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The full path of the XML input file. 
	 */
	public String getInputFile()
		{ return parser.getInputFile(); }
	/**
	 * The full path of the XML input file. 
	 * @param value The full path of the XML input file. 
	 */
	public void setInputFile(String value) 
			throws
				TelteTixException
	{
		try { parser.setInputFile(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * Access to the namespace declarations. 
	 */
	public XMLNamespaceList getNamespaces()
		{ return new XMLNamespaceList(parser.getNamespacesRaw(), false); }
	
			
	
	/**
	
	 * The string buffer containing the XML output document. 
	 */
	public String getOutputData()
		{ return parser.getOutputData(); }
	/**
	 * The string buffer containing the XML output document. 
	 * @param value The string buffer containing the XML output document. 
	 */
	public void setOutputData(String value) 
			throws
				TelteTixException
	{
		try { parser.setOutputData(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The full path of the XML output file. 
	 */
	public String getOutputFile()
		{ return parser.getOutputFile(); }
	/**
	 * The full path of the XML output file. 
	 * @param value The full path of the XML output file. 
	 */
	public void setOutputFile(String value) 
			throws
				TelteTixException
	{
		try { parser.setOutputFile(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * A value indicating whether or not an existing file would be overwritten. 
	 */
	public boolean isOverwrite()
		{ return parser.isOverwrite(); }
	/**
	 * A value indicating whether or not an existing file would be overwritten. 
	 * @param value A value indicating whether or not an existing file would be overwritten. 
	 */
	public void setOverwrite(boolean value) 
			throws
				TelteTixException
	{
		try { parser.setOverwrite(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * A value indicating whether or not the XML is validated according to the loaded schema. 
	 */
	public boolean isValidate()
		{ return parser.isValidate(); }
	/**
	 * A value indicating whether or not the XML is validated according to the loaded schema. 
	 * @param value A value indicating whether or not the XML is validated according to the loaded schema. 
	 */
	public void setValidate(boolean value) 
			throws
				TelteTixException
	{
		try { parser.setValidate(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * List of the currently selected element's attributes. 
	 */
	public XMLAttributeList getXAttributes()
		{ return new XMLAttributeList(parser.getAttributesRaw(), false); }
	
			
	
	/**
	
	 * List of the currently selected element's child elements. 
	 */
	public XMLElementList getXChildren()
		{ return new XMLElementList(parser.getChildrenRaw(), false); }
	
			
	
	/**
	
	 * List of the comments of the current element. 
	 */
	public CommentList getXComments()
		{ return new CommentList(parser.getCommentsRaw(), false); }
	
			
	
	/**
	
	 * The name of the currently selected element, excluding namespace/prefix information. 
	 */
	public String getXElement()
		{ return parser.getXElement(); }
	/**
	 * The name of the currently selected element, excluding namespace/prefix information. 
	 * @param value The name of the currently selected element, excluding namespace/prefix information. 
	 */
	public void setXElement(String value) 
			throws
				TelteTixException
	{
		try { parser.setXElement(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * XML encoding, version and standalone descriptors. 
	 */
	public XMLDeclaration getXMLDeclaration()	
	{ 
		// With no declaration data the getter returns null rather than an empty XMLDeclaration.
		NativeDeclaration data = parser.getDeclaration();
		if (data != null) {
			return new XMLDeclaration(data);
		}
		else {
			return null;
		}
	}
	/**
	 * XML encoding, version and standalone descriptors. 
	 * @param value XML encoding, version and standalone descriptors. 
	 */
	public void setXMLDeclaration(XMLDeclaration value)
			throws
				TelteTixException
	{
		// Passing null sends a null handle to the engine.
		try { parser.setDeclaration(value != null ? value.getHandle() : null); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The local namespace of the currently selected element. 
	 */
	public String getXNamespace()
		{ return parser.getXNamespace(); }
	/**
	 * The local namespace of the currently selected element. 
	 * @param value The local namespace of the currently selected element. 
	 */
	public void setXNamespace(String value) 
			throws
				TelteTixException
	{
		try { parser.setXNamespace(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The name of the currently selected element's parent. 
	 */
	public String getXParent()
		{ return parser.getXParent(); }
	
			
	
	/**
	
	 * The XPath expression that identifies an element within the DOM. 
	 */
	public String getXPath()
		{ return parser.getXPath(); }
	/**
	 * The XPath expression that identifies an element within the DOM. 
	 * @param value The XPath expression that identifies an element within the DOM. 
	 */
	public void setXPath(String value) 
			throws
				TelteTixException
	{
		try { parser.setXPath(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The namespace prefix of the currently selected element. 
	 */
	public String getXPrefix()
		{ return parser.getXPrefix(); }
	/**
	 * The namespace prefix of the currently selected element. 
	 * @param value The namespace prefix of the currently selected element. 
	 */
	public void setXPrefix(String value) 
			throws
				TelteTixException
	{
		try { parser.setXPrefix(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	/**
	
	 * The selected document element, and any child elements, in XML format. 
	 */
	public String getXSubTree()
		{ return parser.getXSubTree(); }
	
			
	
	/**
	
	 * The text content of the currently selected element. 
	 */
	public String getXText()
		{ return parser.getXText(); }
	/**
	 * The text content of the currently selected element. 
	 * @param value The text content of the currently selected element. 
	 */
	public void setXText(String value) 
			throws
				TelteTixException
	{
		try { parser.setXText(value); 	}
		catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
				
	
	
	
			
	/**
	 * Used to set/retrieve component configuration
	 * settings.
	 *
	 * @param configurationString The configuration setting to address.
	 */
	public String config(String configurationString) throws TelteTixException  {
		try {
			this.checkLicense();
			// "NodeID", in any letter case, is answered by LicenseBase and never reaches the
			// engine. The license check above still runs first.
			if ("NodeID".equalsIgnoreCase(configurationString)) return LicenseBase.LIC_GETNODEID();
				return this.parser.config(configurationString);
		} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
	
	
			
	/**
	
	 * Ends the currently selected element. 
	 */
	public void endElement() throws TelteTixException {
		try {
			// Each operation verifies the license before delegating, so the first call on an
			// unlicensed instance throws here.
			this.checkLicense();
						this.parser.endElement();
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Flushes the data written so far. 
	 */
	public void flush() throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.flush();
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Retrieves the value of an attribute from the document. 
	 */
	public String getAttr(String name) throws TelteTixException {
		try {
			this.checkLicense();
			return this.parser.getAttr(name);
		} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Indicates whether an XPath expression denotes a valid element. 
	 */
	public boolean hasXPath(String XPath) throws TelteTixException {
		try {
			this.checkLicense();
			return this.parser.hasXPath(XPath);
		} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Loads the object model from a file. 
	 */
	public void loadDOM(String inputFile) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.loadDOM(inputFile);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Loads a schema. 
	 */
	public void loadSchema(String value) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.loadSchema(value);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Parses the InputData or InputFile. 
	 */
	public void parse() throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.parse();
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Sets the value of an attribute on the current element. 
	 */
	public void putAttr(String namespace, String name, String value) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.putAttr(namespace, name, value);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Writes a CDATA section. 
	 */
	public void putCData(String CData) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.putCData(CData);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Writes a comment. 
	 */
	public void putComment(String comment) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.putComment(comment);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Writes an element with the given namespace, name and text. 
	 */
	public void putElement(String namespace, String element, String text) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.putElement(namespace, element, text);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Writes raw XML. 
	 */
	public void putRaw(String xml) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.putRaw(xml);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Writes a string. 
	 */
	public void putString(String element) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.putString(element);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Deletes an attribute on the current element. 
	 */
	public void removeAttr(String name) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.removeAttr(name);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Removes the currently selected element and its content. 
	 */
	public void removeElement() throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.removeElement();
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Resets the internal state of the component. 
	 */
	public void reset() throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.reset();
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Saves the XML document. 
	 */
	public void save() throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.save();
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Saves the object model to a file. 
	 */
	public void saveDOM(String outputFile) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.saveDOM(outputFile);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Sets the InputStream to be used by Parse. 
	 */
	public void setInputStream(InputStream inputStream) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.setInputStream(inputStream);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Sets the OutputStream to be used by Save. 
	 */
	public void setOutputStream(OutputStream outputStream) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.setOutputStream(outputStream);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Starts a new element with the given namespace and name. 
	 */
	public void startElement(String namespace, String element) throws TelteTixException {
		try {
			this.checkLicense();
						this.parser.startElement(namespace, element);
					} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	
	 * Tries to select an element using an XPath expression and returns whether it succeeded. 
	 */
	public boolean tryXPath(String XPath) throws TelteTixException {
		try {
			this.checkLicense();
			return this.parser.tryXPath(XPath);
		} catch (EngineException e)
			{ throw new TelteTixException(e); }
	}
	
			
	/**
	 * Releases the resources of the current instance.
	 */
	public void dispose() throws TelteTixException  {
		// No license check is made, so an instance can always be released. A null parser is
		// skipped.
		try {
			if (parser != null) {
				parser.dispose();
			}
		} catch (EngineException e) {
			throw new TelteTixException(e);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// super.finalize runs through finally even when dispose throws.
		try { dispose(); }
		finally { super.finalize(); }
	}
	  
	/**
	 * The fire* methods turn engine callbacks into listener events and do nothing when no listener
	 * is set. If the listener throws, the error is wrapped with code -1, sent to the listener's
	 * error handler and then passed to reportError. The error call sits outside the try, so
	 * anything it throws leaves this method.
	 */
	public void fireCharacters(String text) {
		if (eventListener != null) {
			XmlCharactersEvent xcharacters_event = new XmlCharactersEvent(this);
						xcharacters_event.text = text ;
			try {
				eventListener.characters(xcharacters_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireComment(String text) {
		if (eventListener != null) {
			XmlCommentEvent xcomment_event = new XmlCommentEvent(this);
						xcomment_event.text = text ;
			try {
				eventListener.comment(xcomment_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireEndElement(String namespace, String element, String QName, boolean isEmpty) {
		if (eventListener != null) {
			XmlEndElementEvent xendelement_event = new XmlEndElementEvent(this);
						xendelement_event.namespace = namespace ;
						xendelement_event.element = element ;
						xendelement_event.QName = QName ;
						xendelement_event.isEmpty = isEmpty ;
			try {
				eventListener.endElement(xendelement_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireEndPrefixMapping(String prefix) {
		if (eventListener != null) {
			XmlEndPrefixMappingEvent xendprefixmapping_event = new XmlEndPrefixMappingEvent(this);
						xendprefixmapping_event.prefix = prefix ;
			try {
				eventListener.endPrefixMapping(xendprefixmapping_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	/**
	 * A failure inside the error handler goes only to reportError, never back to error(). This
	 * keeps a throwing handler from being called again for its own failure.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			XmlErrorEvent xerror_event = new XmlErrorEvent(this);
						xerror_event.errorCode = errorCode ;
						xerror_event.description = description ;
			try {
				eventListener.error(xerror_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				parser.reportError(engineexception);
			}
		}
	}
	
	/**
	 * value is an in/out holder that must be non-null with at least one element. Only value[0] is
	 * passed to the listener.
	 */
	public void fireEvalEntity(String entity, String[] value) {
		if (eventListener != null) {
			XmlEvalEntityEvent xevalentity_event = new XmlEvalEntityEvent(this);
						xevalentity_event.entity = entity ;
						xevalentity_event.value = value[0] ;
			try {
				eventListener.evalEntity(xevalentity_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
				// The listener's replacement is written back even when the listener threw. For
				// example, value {"x"} becomes {"y"} if the handler set value to "y".
				value[0] = xevalentity_event.value;
		}
	}
	
	public void fireIgnorableWhitespace(String text) {
		if (eventListener != null) {
			XmlIgnorableWhitespaceEvent xignorablewhitespace_event = new XmlIgnorableWhitespaceEvent(this);
						xignorablewhitespace_event.text = text ;
			try {
				eventListener.ignorableWhitespace(xignorablewhitespace_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireMeta(String text) {
		if (eventListener != null) {
			XmlMetaEvent xmeta_event = new XmlMetaEvent(this);
						xmeta_event.text = text ;
			try {
				eventListener.meta(xmeta_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void firePI(String text) {
		if (eventListener != null) {
			XmlPIEvent xpi_event = new XmlPIEvent(this);
						xpi_event.text = text ;
			try {
				eventListener.PI(xpi_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireSpecialSection(String sectionID, String text) {
		if (eventListener != null) {
			XmlSpecialSectionEvent xspecialsection_event = new XmlSpecialSectionEvent(this);
						xspecialsection_event.sectionId = sectionID ;
						xspecialsection_event.text = text ;
			try {
				eventListener.specialSection(xspecialsection_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireStartElement(String namespace, String element, String QName, boolean isEmpty) {
		if (eventListener != null) {
			XmlStartElementEvent xstartelement_event = new XmlStartElementEvent(this);
						xstartelement_event.namespace = namespace ;
						xstartelement_event.element = element ;
						xstartelement_event.QName = QName ;
						xstartelement_event.isEmpty = isEmpty ;
			try {
				eventListener.startElement(xstartelement_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireStartPrefixMapping(String prefix, String URI) {
		if (eventListener != null) {
			XmlStartPrefixMappingEvent xstartprefixmapping_event = new XmlStartPrefixMappingEvent(this);
						xstartprefixmapping_event.prefix = prefix ;
						xstartprefixmapping_event.URI = URI ;
			try {
				eventListener.startPrefixMapping(xstartprefixmapping_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	public void fireXML(String text) {
		if (eventListener != null) {
			XmlXMLEvent xxml_event = new XmlXMLEvent(this);
						xxml_event.text = text ;
			try {
				eventListener.XML(xxml_event);
			}	catch (Throwable ex)
			{
				EngineException engineexception = new EngineException(ex, -1, "External application error: " + ex.getMessage());
				XmlErrorEvent xerror_event = new XmlErrorEvent(this);
				xerror_event.errorCode = engineexception.getErrorCode();
				xerror_event.description = engineexception.getMessage();
				eventListener.error(xerror_event);
				parser.reportError(engineexception);
			}
		}
	}
	
	
	
		/**
	* Subscribes the given XmlEventListener for XmlEvents, replacing any previous one.
	* @param  listener The XmlEventListener to be added.
	*/
	public synchronized void addXmlEventListener(XmlEventListener listener) 
	throws TooManyListenersException	{
    	
			// Only one listener is kept; adding one replaces the previous one.
			// TooManyListenersException is declared but never thrown here.
			eventListener = listener;
		}

	/**
	* Removes the current XmlEventListener.
	* @param  listener The XmlEventListener to be removed.
	*/
	public synchronized void removeXmlEventListener(XmlEventListener listener) {

        
			if (eventListener == listener)
				eventListener = null;
		
    }

}
