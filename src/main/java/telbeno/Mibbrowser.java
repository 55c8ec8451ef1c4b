package telbeno;

import SyveLin.EccRuntimeException;
import SyveLin.LicenseChecker;
import SyveLin.LicenseBase;
import SyveLin.SnmpComponent;
import SyveLin.MibbrowserCore;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

//
// This class has the following design patterns:
//   -Bean
//
public class Mibbrowser implements SnmpComponent, Serializable  {

  private transient String unusedText = null;

  //  NodeAccess
  public static final int accUnknown = 0;
  public static final int accNoAccess = 1;
  public static final int accReadOnly = 2;
  public static final int accReadCreate = 3;
  public static final int accReadWrite = 4;
  public static final int accWriteOnly = 5;
  public static final int accForNotify = 6;

  //  NodeSyntax
  public static final int stxBoolean = 1;
  public static final int stxInteger = 2;
  public static final int stxBitString = 3;
  public static final int stxOctetString = 4;
  public static final int stxNull = 5;
  public static final int stxObjectId = 6;
  public static final int stxEnumerated = 10;
  public static final int stxSequenceOf = 15;
  public static final int stxSequence = 16;
  public static final int stxSet = 17;
  public static final int stxChoice = 18;
  public static final int stxNetworkAddress = 21;
  public static final int stxIpAddress = 64;
  public static final int stxCounter = 65;
  public static final int stxGauge = 66;
  public static final int stxTimeTicks = 67;
  public static final int stxOpaque = 68;
  public static final int stxNSAP = 69;
  public static final int stxCounter64 = 70;
  public static final int stxUInteger = 71;
  /**
   * Listed last although its value, 59, falls between stxNetworkAddress (21) and stxIpAddress
   * (64). MibbrowserNodeSyntaxPropertyEditor uses the same order, so the codes are not sorted and
   * cannot be treated as ranges.
   */
  public static final int stxUnknown = 59;

  //  NodeType
  public static final int mcrObjectType = 0;
  public static final int mcrObjectIdentity = 1;
  public static final int mcrModuleIdentity = 2;
  public static final int mcrNotificationType = 3;
  public static final int mcrTrapType = 4;
  public static final int mcrObjectGroup = 5;
  public static final int mcrNotificationGroup = 6;
  public static final int mcrCompliance = 7;
  public static final int mcrCapabilities = 8;

  /**
   * Every property and operation delegates to this engine. It is created with this bean as its
   * callback target and shares the lock object below.
   */
  private MibbrowserCore engine = null;
  private Object lock = null;
  /**
   * Only one listener is held. It is transient, so a deserialized bean has no listener until one
   * is added again.
   */
  private transient MibbrowserEventListener eventListener = null;
  private String licenseKey = null;
  private boolean licenseChecked = false;

  /**
   * Returns the about text for this control.
   * @return String
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {
  }

  /**
   * Creates an instance of Mibbrowser.
   */
  public Mibbrowser() {
    this(null);
  }

  /**
   * Creates an instance of Mibbrowser and sets the runtimeLicense.
   *
   * @param licenseKey The runtime license key to use.
   */
  public Mibbrowser(String licenseKey) {
    // The key is stored before the engine exists, so getRuntimeLicense can return it even if
    // engine setup fails.
    this.licenseKey = licenseKey; 
    try {
      lock = new Object[0];
      engine = new MibbrowserCore(this, lock);

      // initializing is raised only while the constructor applies defaults. It is cleared after
      // the try, so an EccRuntimeException during setup does not leave it set.
      engine.initializing = true;
      // GUI availability is passed on only when the engine reports design mode.
      if (engine.isDesignMode()) {
        engine.setGuiAvailable(Beans.isGuiAvailable());
      }
      // New instances start with complete OID matching. setExactMatch(false) switches to partial
      // matching.
      engine.setExactMatch(true);


    } 
    catch (EccRuntimeException cbe) {
    } 
    if (engine != null)
      engine.initializing = false;
  }

  /**
   * Gets a value indicating whether the OID is matched completely.
   *
   * @return Whether the OID is matched completely.
   */
  public boolean isExactMatch() {
    return engine.isExactMatch();
  }

  /**
   * Sets a value indicating whether the OID is matched completely.
   *
   * @param value Whether the OID is matched completely.
   */
  public void setExactMatch(boolean value)  throws TelbeNoException {
    try {
      // Engine failures reach the caller as an TelbeNoException wrapping the original.
      engine.setExactMatch(value);
    } 
    catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Returns the access permissions for the selected node.
   *
    * Returns one of accUnknown (0), accNoAccess (1), accReadOnly (2), accReadCreate (3), accReadWrite (4), accWriteOnly (5), accForNotify (6).
   *
   * @return The access permissions for the selected node.
   */
  public int getNodeAccess() {
    return engine.getNodeAccess();
  }

  /**
   * Returns the textual description of the selected node.
   *
   * @return Textual description of the selected node.
   */
  public String getNodeDescription() {
    return engine.getNodeDescription();
  }

  /**
   * Returns the absolute path of the file where the selected node is declared.
   *
   * @return The absolute path of the file where the selected node is declared.
   */
  public String getNodeFileName() {
    return engine.getNodeFileName();
  }

  /**
   * Returns the full label of the selected node.
   *
   * @return The full label of the selected node.
   */
  public String getNodeFullLabel() {
    return engine.getNodeFullLabel();
  }

  /**
   * Returns the index of the node in a table.
   *
   * @return The index of the node in a table.
   */
  public String getNodeIndex() {
    return engine.getNodeIndex();
  }

  /**
   * Returns the label of the selected node.
   *
   * @return The label of the selected node.
   */
  public String getNodeLabel() {
    return engine.getNodeLabel();
  }

  /**
   * Returns the name of the module where the selected node is declared.
   *
   * @return The name of the module where the selected node is declared.
   */
  public String getNodeModuleName() {
    return engine.getNodeModuleName();
  }

  /**
   * Returns the Object ID of the selected node.
   *
   * @return The Object ID of the selected node.
   */
  public String getNodeOid() {
    return engine.getNodeOid();
  }

  /**
   * Returns the SubId of the currently selected node.
   *
   * @return The SubId of the currently selected node.
   */
  public int getNodeSubId() {
    return engine.getNodeSubId();
  }

  /**
   * Returns the syntax of the selected node.
   *
    * Returns one of stxBoolean (1), stxInteger (2), stxBitString (3), stxOctetString (4), stxNull (5), stxObjectId (6), stxEnumerated (10), stxSequenceOf (15), stxSequence (16), stxSet (17), stxChoice (18), stxNetworkAddress (21), stxIpAddress (64), stxCounter (65), stxGauge (66), stxTimeTicks (67), stxOpaque (68), stxNSAP (69), stxCounter64 (70), stxUInteger (71), stxUnknown (59).
   *
   * @return The syntax of the selected node.
   */
  public int getNodeSyntax() {
    return engine.getNodeSyntax();
  }

  /**
   * Returns the node syntax of the selected node in text format.
   *
   * @return The node syntax of the selected node in text format.
   */
  public String getNodeSyntaxString() {
    return engine.getNodeSyntaxString();
  }

  /**
   * Returns the type of the selected node.
   *
    * Returns one of mcrObjectType (0), mcrObjectIdentity (1), mcrModuleIdentity (2), mcrNotificationType (3), mcrTrapType (4), mcrObjectGroup (5), mcrNotificationGroup (6), mcrCompliance (7), mcrCapabilities (8).
   *
   * @return The type of the selected node.
   */
  public int getNodeType() {
    return engine.getNodeType();
  }

  /**
   * Returns the node type of the selected node in text format.
   *
   * @return The node type of the selected node in text format.
   */
  public String getNodeTypeString() {
    return engine.getNodeTypeString();
  }

  /**
   * Returns the runtime license key to use at runtime.
   *
   * @return The runtime license key to use at runtime.
   */
  public String getRuntimeLicense() {
    // A non-empty stored key wins. Otherwise a machine key lookup is tried and its result is
    // cached in licenseKey. Lookup failures are ignored, and the method returns "" rather than
    // null.
    if (licenseKey!=null && licenseKey.length()>0) return licenseKey;
    try {
      licenseKey = LicenseChecker.checkMachineKey(85, Mibbrowser.class, new int[1]);
    } catch (Exception e) {

    }
    return (licenseKey!=null)?licenseKey:"";
  }

  /**
   * Sets the runtime license key to use at runtime.
   *
   * @param value The runtime license key to use at runtime.
   */
  public void setRuntimeLicense(String value) {
    // A null or empty value leaves the current key unchanged.
    if (value != null && value.length() > 0) {
      this.licenseKey = value;
    }   

    // "-" clears the key, so the next getRuntimeLicense falls back to the machine key lookup.
    if ("-".equals(value)) this.licenseKey = null;
  }

  /**
   * Sets or queries a configuration setting.
   * "NodeID" returns the Node Lock ID of the machine.
   * @return Value of the setting.
   */
  public String config(String propID)  throws TelbeNoException {
    try {
      // The runtime key is checked before this instance's first engine operation. The flag is set
      // only after the check returns, so if the check throws, the next call checks again. The same
      // gate precedes the list, load, reset and select methods. Getters, setExactMatch and dispose
      // skip it.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      // Matched case-insensitively and answered from LicenseBase, so this setting never reaches
      // the engine.
      if ("NodeID".equalsIgnoreCase(propID)) {
        return LicenseBase.LIC_GETNODEID();
      }

      return engine.config(propID);
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Lists children of the current node.
   *
   */
  public void listChildren()  throws TelbeNoException {
    try {
      // Same one-time license gate as config.
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      engine.listChildren();
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Lists sucessors of the current node.
   *
   */
  public void listSuccessors()  throws TelbeNoException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      engine.listSuccessors();
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Lists trap list of a module.
   *
   */
  public void listTraps()  throws TelbeNoException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      engine.listTraps();
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Loads a MIB file.
   *
   * @param fileName The name of the file to load.
   */
  public void loadMib(String fileName)  throws TelbeNoException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      engine.loadMib(fileName);
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Resets the bean.
   *
   */
  public void reset()  throws TelbeNoException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      engine.reset();
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Searches and selects a node.
   *
   * @param identifier The OID or label of the node to search for and select.
   */
  public void selectNode(String identifier)  throws TelbeNoException {
    try {
      if (!licenseChecked) {
        LicenseChecker.checkRuntimeKey(85, Mibbrowser.class, licenseKey);
        licenseChecked = true;
      }
      // Whether a partial OID can match depends on the exactMatch setting.
      engine.selectNode(identifier);
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Dispose of the bean.
   *
   */
  public void dispose()  throws TelbeNoException {
    try {
      // Needs no license check. The null guard covers finalization of an instance whose
      // constructor failed before the engine was assigned.
      if (engine != null) {
        engine.dispose();
      }
    }      catch (EccRuntimeException cbe) {
      throw new TelbeNoException(cbe);
      
    }
  }

  /**
   * Fire extra resource cleanup.
   *
   */
  @Override
  protected void finalize() throws java.lang.Throwable {
      try {
          // super.finalize runs in finally, so it is reached even when dispose throws.
          dispose();
      } finally {
          super.finalize();
      }
  }


  /*
   * Fires an error event.
   */
  public void fireError(int errorCode, String description) {
    // With no listener, the error is dropped. A listener exception goes to engine.reportError with
    // code -1 rather than raising a second error event, so a failing error handler is not
    // re-entered.
    if (eventListener == null) return;

      MibbrowserErrorEvent errorEventObject = new MibbrowserErrorEvent(this);
      errorEventObject.errorCode = errorCode;
      errorEventObject.description = description;
      try {
        eventListener.error(errorEventObject);
      } 
      catch (Throwable e) {
        EccRuntimeException ex = new EccRuntimeException(e, -1, 
          "External application error: " + e.getMessage());
        engine.reportError(ex);
      }
  }




  /*
   * Fires an importSymbols event.
   */
  public void fireImportSymbols(String symbols, String moduleName) {
    // A listener exception becomes an error event carrying the wrapped code and message. It is
    // sent to the same listener before engine.reportError. If error() throws too, reportError is
    // skipped and that throwable reaches the caller.
    if (eventListener == null) return;

      MibbrowserImportSymbolsEvent importSymbolsEventObject = new MibbrowserImportSymbolsEvent(this);
      importSymbolsEventObject.symbols = symbols;
      importSymbolsEventObject.moduleName = moduleName;
      try {
        eventListener.importSymbols(importSymbolsEventObject);
      } 
      catch (Throwable e) {
        EccRuntimeException ex = new EccRuntimeException(e, -1, 
          "External application error: " + e.getMessage());
        MibbrowserErrorEvent errorEventObject = new MibbrowserErrorEvent(this);
        errorEventObject.errorCode = ex.getCode();
        errorEventObject.description = ex.getMessage();
        eventListener.error(errorEventObject);
        engine.reportError(ex);
      }
  }




  /*
   * Fires an mibNode event.
   */
  public void fireMibNode(String nodeLabel, String nodeOid, int nodeType, String nodeTypeString, int nodeSyntax, String nodeSyntaxString, int nodeAccess, String nodeIndex, String nodeParentName, String nodeDescription, String nodeModuleName, String nodeFileName) {
    // Each argument is copied into the matching event field. Exceptions are handled as in
    // fireImportSymbols.
    if (eventListener == null) return;

      MibbrowserMibNodeEvent mibNodeEventObject = new MibbrowserMibNodeEvent(this);
      mibNodeEventObject.nodeLabel = nodeLabel;
      mibNodeEventObject.nodeOid = nodeOid;
      mibNodeEventObject.nodeType = nodeType;
      mibNodeEventObject.nodeTypeString = nodeTypeString;
      mibNodeEventObject.nodeSyntax = nodeSyntax;
      mibNodeEventObject.nodeSyntaxString = nodeSyntaxString;
      mibNodeEventObject.nodeAccess = nodeAccess;
      mibNodeEventObject.nodeIndex = nodeIndex;
      mibNodeEventObject.nodeParentName = nodeParentName;
      mibNodeEventObject.nodeDescription = nodeDescription;
      mibNodeEventObject.nodeModuleName = nodeModuleName;
      mibNodeEventObject.nodeFileName = nodeFileName;
      try {
        eventListener.mibNode(mibNodeEventObject);
      } 
      catch (Throwable e) {
        EccRuntimeException ex = new EccRuntimeException(e, -1, 
          "External application error: " + e.getMessage());
        MibbrowserErrorEvent errorEventObject = new MibbrowserErrorEvent(this);
        errorEventObject.errorCode = ex.getCode();
        errorEventObject.description = ex.getMessage();
        eventListener.error(errorEventObject);
        engine.reportError(ex);
      }
  }




  /*
   * Fires an trapNode event.
   */
  public void fireTrapNode(String trapName, int specificTrap, String trapEnterprise, String trapVariables, String trapDescription, String trapReferences, String trapModuleName, String trapFileName) {
    // Same copy-then-deliver pattern and exception handling as fireMibNode.
    if (eventListener == null) return;

      MibbrowserTrapNodeEvent trapNodeEventObject = new MibbrowserTrapNodeEvent(this);
      trapNodeEventObject.trapName = trapName;
      trapNodeEventObject.specificTrap = specificTrap;
      trapNodeEventObject.trapEnterprise = trapEnterprise;
      trapNodeEventObject.trapVariables = trapVariables;
      trapNodeEventObject.trapDescription = trapDescription;
      trapNodeEventObject.trapReferences = trapReferences;
      trapNodeEventObject.trapModuleName = trapModuleName;
      trapNodeEventObject.trapFileName = trapFileName;
      try {
        eventListener.trapNode(trapNodeEventObject);
      } 
      catch (Throwable e) {
        EccRuntimeException ex = new EccRuntimeException(e, -1, 
          "External application error: " + e.getMessage());
        MibbrowserErrorEvent errorEventObject = new MibbrowserErrorEvent(this);
        errorEventObject.errorCode = ex.getCode();
        errorEventObject.description = ex.getMessage();
        eventListener.error(errorEventObject);
        engine.reportError(ex);
      }
  }




  /**
   * Add a MibbrowserEventListener.
   *
   * @param eventListener A MibbrowserEventListener implementation.
   */
  public synchronized void addMibbrowserEventListener(MibbrowserEventListener eventListener) throws TooManyListenersException {
    // Replaces any previous listener rather than adding to it. The TooManyListenersException in
    // the signature is never thrown here.
    this.eventListener = eventListener;
  }

  /**
   * Remove the MibbrowserEventListener.
   *
   */
  public synchronized void removeMibbrowserEventListener(MibbrowserEventListener eventListener) {
    if (this.eventListener == eventListener)
      this.eventListener = null;
  }

}
