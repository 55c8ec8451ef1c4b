/*
 * Wraps one OfficedocEngine, created in the constructor with this object as its event sink, and
 * forwards properties, collections and operations to it, rethrowing EngineException as
 * TelriFenException. The operations from close through resolveContentType first pass a runtime
 * license gate. The gate reads runtimeLicense and sets licensed once it succeeds, so a key must be
 * in place before the first such call. The engine reports events back through the fire methods.
 * These copy arguments into an event object, call the single registered listener, copy in/out
 * values back into one-element arrays, and route listener failures to the listener's error handler
 * and to the engine.
 */
package telrifen;

import RalveVex.ByteUtil;
import RalveVex.EngineException;
import RalveVex.EventSink;
import RalveVex.LicenseBase;
import RalveVex.LicenseChecker;
import RalveVex.OfficedocEngine;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Thin wrapper over an OfficedocEngine. Properties and methods forward to the engine, and any
 * EngineException is rethrown as TelriFenException. Engine callbacks reach a single listener
 * through the fire methods.
 */
public class Officedoc implements EventSink, Serializable {

  private transient String unusedText = null;

  /**
   * The About text comes from the static AboutPropertyEditor.getAboutText. setAbout discards its
   * argument, so About always reads the same, while the getter/setter pair lets OfficedocBeanInfo
   * describe it as a read/write property.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String value) {
    //empty function
  }

  public Officedoc() {
    this(null);
  }

  /**
   * The key is stored before the engine exists. A null or empty key makes getRuntimeLicense fall
   * back to a machine key, but the operation methods pass the stored value to checkRuntimeKey as
   * it is.
   */
  public Officedoc(String licenseKey)
  {
    runtimeLicense = licenseKey;
    try {
    	engineLock = new Object();
    	// The engine receives this object as its EventSink, so its callbacks arrive at the fire
    	// methods below, plus the lock object; this class itself never synchronizes on engineLock.
    	m_engine = new OfficedocEngine(this, engineLock);
    	// initializing stays true while the defaults are applied. An EngineException from any
    	// setter ends the defaults early and is swallowed, and the flag is still cleared at the
    	// end of the constructor.
    	m_engine.initializing = true;
      if (m_engine.usesGui() == true) {
        // GUI availability is pushed only when the engine says it uses a GUI, taking the JavaBeans
        // runtime flag from Beans.isGuiAvailable.
        m_engine.setGuiAvailable(Beans.isGuiAvailable());
      }


      // Defaults: empty package path, part data and part name, validation on, and an empty XPath.
      m_engine.setPackagePath("");

      m_engine.setPartData(new byte[]{});

      m_engine.setPartName("");

      m_engine.setValidate(true);

      m_engine.setXPath("");

    } catch (EngineException e) {
    }
    m_engine.initializing = false;;
  }
  

  // Collections

  
  public ContentTypeList getContentTypes() {
    // Each call wraps the engine's current collection in a new list object; every collection
    // getter here uses this pattern with true as the second argument.
    return new ContentTypeList(m_engine.getContentTypes(), true);
  }


  
  public XMLNamespaceList getNamespaces() {
    return new XMLNamespaceList(m_engine.getNamespaces(), true);
  }


  
  // Properties

  public String getPackagePath() {
    return m_engine.getPackagePath();
  }
  /**
   * Setters forward the value unchanged and wrap any EngineException in a TelriFenException, so
   * callers only ever see TelriFenException from the engine.
   */
  public void setPackagePath(String value) throws TelriFenException {
    try {
      m_engine.setPackagePath(value);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public PackagePropertyList getPackageProperties() {
    return new PackagePropertyList(m_engine.getPackageProperties(), true);
  }


  
  public byte[] getPartData() {
    return m_engine.getPartData();
  }
  public void setPartData(byte[] value) throws TelriFenException {
    try {
      // The caller's array is cloned, so changing it afterwards does not affect the engine's part
      // data; null is passed on as null.
      m_engine.setPartData(((value != null) ? value.clone() : null));
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }


  public String getPartName() {
    return m_engine.getPartName();
  }
  public void setPartName(String value) throws TelriFenException {
    try {
      m_engine.setPartName(value);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public RelationshipList getRelationships() {
    return new RelationshipList(m_engine.getRelationships(), true);
  }


  
  public boolean isValidate() {
    return m_engine.isValidate();
  }
  public void setValidate(boolean value) throws TelriFenException {
    try {
      m_engine.setValidate(value);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public XMLAttributeList getXAttributes() {
    return new XMLAttributeList(m_engine.getXAttributes(), true);
  }


  
  public XMLElementList getXChildren() {
    return new XMLElementList(m_engine.getXChildren(), true);
  }


  
  public String getXElement() {
    return m_engine.getXElement();
  }


  
  public String getXNamespace() {
    return m_engine.getXNamespace();
  }


  
  public String getXParent() {
    return m_engine.getXParent();
  }


  
  public String getXPath() {
    return m_engine.getXPath();
  }
  public void setXPath(String value) throws TelriFenException {
    try {
      m_engine.setXPath(value);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public String getXPrefix() {
    return m_engine.getXPrefix();
  }


  
  public String getXSubTree() {
    return m_engine.getXSubTree();
  }


  
  public String getXText() {
    return m_engine.getXText();
  }


  


  // Methods

  
  public void setPartData(byte[] partData, int offset, int length) throws TelriFenException {
    try {
      // Only the span of partData starting at offset and covering length bytes is copied by
      // ByteUtil.copyRange and handed to the engine.
      m_engine.setPartData(ByteUtil.copyRange(partData, offset, length));
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }


  
  public void setPartData(String partData) throws TelriFenException {
    try {
      // The text is turned into bytes with the engine's encoding as read at call time, so the same
      // string can give different part data if that encoding changes.
      m_engine.setPartData(ByteUtil.toBytes(partData, m_engine.getEncoding()));
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }


  
  /**
   * runtimeLicense holds a key set by the constructor, by setRuntimeLicense or by a cached
   * getRuntimeLicense lookup. licensed becomes true after the first successful checkRuntimeKey on
   * this instance and then stays true.
   */
  private String runtimeLicense = null;
  private boolean licensed = false;
  
  public String getRuntimeLicense() {
    // A non-empty stored key is returned without any lookup.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // Otherwise the machine key from LicenseChecker is cached in runtimeLicense. An exception
      // leaves the field as it was, and a null result is returned to the caller as an empty
      // string.
      runtimeLicense = LicenseChecker.checkMachineKey(41, Officedoc.class, new int[1]);
    } catch (Exception e) {
    }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  
  public void setRuntimeLicense(String key) {
    // Null and empty keys are ignored. The key "-" clears the stored key: it is first stored
    // because it is non-empty, then the check below sets runtimeLicense back to null.
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  
  public void close() throws TelriFenException {
    try {
      // Each operation method opens with this gate: checkRuntimeKey runs with the stored key until
      // it succeeds once. If it throws, licensed stays false, the engine call is skipped and the
      // check repeats on the next call; an EngineException from it reaches the caller as
      // TelriFenException.
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      // close goes through the license gate too, so closing before any other licensed call still
      // needs a key that passes the check.
      m_engine.close();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public String config(String configurationString) throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      // After the gate, "NodeID" in any letter case is answered by LicenseBase.LIC_GETNODEID and
      // never reaches the engine. Every other string, including null, goes to m_engine.config.
      if ("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      }
      return m_engine.config(configurationString);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void extractPart() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.extractPart();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public String findPartByType(String partType) throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      return m_engine.findPartByType(partType);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public String getPropertyValue(String setName, String name) throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      return m_engine.getPropertyValue(setName, name);
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void listParts() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.listParts();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void open() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.open();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void parsePart() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.parsePart();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void readRelationships() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.readRelationships();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void replacePart() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.replacePart();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public void reset() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      m_engine.reset();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  
  public String resolveContentType() throws TelriFenException {
    try {
      if (licensed == false){
        LicenseChecker.checkRuntimeKey(41, Officedoc.class, runtimeLicense);
        licensed = true;
      }

      return m_engine.resolveContentType();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }



  /* Releases the engine; also called from the finalizer */
  public void dispose() throws TelriFenException {
    try {
      // m_engine is checked for null because the finalizer can also run on an instance whose
      // constructor stopped before the engine was assigned.
      if (m_engine != null) m_engine.dispose();
    } catch (EngineException e) {
      throw new TelriFenException(e);
    }
  }

  protected void finalize() throws Throwable {
    try {
      // A TelriFenException from dispose propagates out of finalize, but the finally block still
      // runs super.finalize.
      dispose();
    } finally {
      super.finalize();
    }
  }



  public void fireBeginFile(int index, boolean[] skip)
  {
    // Each fire method returns at once when no listener is registered, so any in/out array keeps
    // the value the engine passed in.
    if (listener == null) return;
    OfficedocBeginFileEvent me = new OfficedocBeginFileEvent(this);
    me.index = index;
    // skip is an in/out one-element array: its current value seeds the event, and whatever the
    // listener leaves in me.skip is written back for the engine.
    me.skip = skip[0];
    try {
      listener.beginFile(me);
    } catch (Throwable t) {
        // A throwable from the listener is wrapped as an EngineException with code -1 and an
        // "External application error" message. It is sent to the listener's error handler as an
        // error event, then to the engine's reportError; every fire method except fireError
        // handles failures this way.
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
    // The write-back also runs after the catch, so a listener that changed skip before throwing
    // still has its choice applied.
    skip[0] = me.skip;
  }



  public void fireCharacters(String text)
  {
    if (listener == null) return;
    OfficedocCharactersEvent me = new OfficedocCharactersEvent(this);
    me.text = text;
    try {
      listener.characters(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireComment(String text)
  {
    if (listener == null) return;
    OfficedocCommentEvent me = new OfficedocCommentEvent(this);
    me.text = text;
    try {
      listener.comment(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireEndElement(String namespace, String element, String qualifiedName, boolean isEmpty)
  {
    if (listener == null) return;
    OfficedocEndElementEvent me = new OfficedocEndElementEvent(this);
    me.namespace = namespace;
    me.element = element;
    me.QName = qualifiedName;
    me.isEmpty = isEmpty;
    try {
      listener.endElement(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireEndFile(int index)
  {
    if (listener == null) return;
    OfficedocEndFileEvent me = new OfficedocEndFileEvent(this);
    me.index = index;
    try {
      listener.endFile(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireEndPrefixMapping(String prefix)
  {
    if (listener == null) return;
    OfficedocEndPrefixMappingEvent me = new OfficedocEndPrefixMappingEvent(this);
    me.prefix = prefix;
    try {
      listener.endPrefixMapping(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireError(int errorCode, String description)
  {
    if (listener == null) return;
    OfficedocErrorEvent me = new OfficedocErrorEvent(this);
    me.errorCode = errorCode;
    me.description = description;
    try {
      listener.error(me);
    } catch (Throwable t) {
        // A throw from the listener's error handler goes only to reportError and is not fed back
        // into listener.error, so one failing handler does not produce a second error event.
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        m_engine.reportError(e);
    }
  }



  public void fireEvalEntity(String entity, String[] returnValue)
  {
    if (listener == null) return;
    OfficedocEvalEntityEvent me = new OfficedocEvalEntityEvent(this);
    me.entity = entity;
    // returnValue is in/out: the engine's current value seeds me.value, and the listener's final
    // value is copied back, even after a listener exception.
    me.value = returnValue[0];
    try {
      listener.evalEntity(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
    returnValue[0] = me.value;
  }



  public void fireIgnorableWhitespace(String text)
  {
    if (listener == null) return;
    OfficedocIgnorableWhitespaceEvent me = new OfficedocIgnorableWhitespaceEvent(this);
    me.text = text;
    try {
      listener.ignorableWhitespace(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireMeta(String text)
  {
    if (listener == null) return;
    OfficedocMetaEvent me = new OfficedocMetaEvent(this);
    me.text = text;
    try {
      listener.meta(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireOverwrite(String[] pathToFile, boolean[] overwrite)
  {
    if (listener == null) return;
    OfficedocOverwriteEvent me = new OfficedocOverwriteEvent(this);
    // The file path and the overwrite flag are both in/out arrays, seeded into the event and
    // copied back afterwards, so the listener can change either one.
    me.filename = pathToFile[0];
    me.overwrite = overwrite[0];
    try {
      listener.overwrite(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
    pathToFile[0] = me.filename;
    overwrite[0] = me.overwrite;
  }



  public void firePI(String text)
  {
    if (listener == null) return;
    OfficedocPIEvent me = new OfficedocPIEvent(this);
    me.text = text;
    try {
      listener.PI(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireProgress(byte[] data, String filename, long bytesProcessed, int percentProcessed)
  {
    if (listener == null) return;
    OfficedocProgressEvent me = new OfficedocProgressEvent(this);
    // The data array is handed to the listener as it is, not copied.
    me.data = data;
    me.filename = filename;
    me.bytesProcessed = bytesProcessed;
    me.percentProcessed = percentProcessed;
    try {
      listener.progress(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireSpecialSection(String sectionId, String text)
  {
    if (listener == null) return;
    OfficedocSpecialSectionEvent me = new OfficedocSpecialSectionEvent(this);
    me.sectionId = sectionId;
    me.text = text;
    try {
      listener.specialSection(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireStartElement(String namespace, String element, String qualifiedName, boolean isEmpty)
  {
    if (listener == null) return;
    OfficedocStartElementEvent me = new OfficedocStartElementEvent(this);
    me.namespace = namespace;
    me.element = element;
    me.QName = qualifiedName;
    me.isEmpty = isEmpty;
    try {
      listener.startElement(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }



  public void fireStartPrefixMapping(String prefix, String URI)
  {
    if (listener == null) return;
    OfficedocStartPrefixMappingEvent me = new OfficedocStartPrefixMappingEvent(this);
    me.prefix = prefix;
    me.URI = URI;
    try {
      listener.startPrefixMapping(me);
    } catch (Throwable t) {
        EngineException e = new EngineException(t, -1, "External application error: " + t.getMessage());
        OfficedocErrorEvent en = new OfficedocErrorEvent(this);
        en.errorCode = e.getCode();
        en.description = e.getMessage();
        listener.error(en);
        m_engine.reportError(e);
    }
  }


  /**
   * Only one listener is kept, and the field is transient, so a deserialized Officedoc has no
   * listener; adding a listener replaces any earlier one.
   */
  private transient OfficedocEventListener listener = null;
  public synchronized void addOfficedocEventListener(OfficedocEventListener l) throws TooManyListenersException {
    listener = l;
  }
  public synchronized void removeOfficedocEventListener(OfficedocEventListener l) {
    // Removal compares by reference and does nothing when a different listener is registered.
    if (listener == l)
      listener = null;
  }

  /**
   * Assigned once in the constructor and never replaced; document state lives in the engine, while
   * this class holds only the license fields and the listener.
   */
  private OfficedocEngine m_engine = null;

  
  private Object engineLock = null;
  
}
