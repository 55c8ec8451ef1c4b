/*
 * Certmgr is a JavaBean that builds a CertmgrEngine in its constructor, passing itself and a
 * private lock object, and then forwards nearly every call to that engine. Property getters return
 * engine values as they are. Setters and operations convert any EccRuntimeException into a
 * TelbeNoException. Operations also pass through a runtime license gate before their first use,
 * while property accessors skip it. The fire* methods build event objects for the single
 * registered CertmgrEventListener; if the listener throws, the failure is reported both back to
 * that listener and to the engine. dispose, which finalize also calls, releases the engine.
 */
package telbeno;

import SyveLin.CertificateRecord;
import SyveLin.CertmgrEngine;
import SyveLin.EccRuntimeException;
import SyveLin.LicenseChecker;
import SyveLin.LicenseBase;
import SyveLin.OidUtil;
import SyveLin.SnmpComponent;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean facade over CertmgrEngine. Every public operation delegates to the engine and rethrows
 * EccRuntimeException as TelbeNoException. Operations, unlike property accessors, first run
 * the runtime license check, and only once per instance.
 */
public class Certmgr implements SnmpComponent, Serializable {

  private transient String unusedLicenseText = null;
  /**
   * Store-type codes for setCertStoreType; the values 0 to 17 must stay in step with the tagValues
   * and tagNames tables in CertmgrCertStoreTypePropertyEditor, which show them by name in a
   * property sheet.
   */
  public static final int cstUser = 0;
  public static final int cstMachine = 1;
  public static final int cstPFXFile = 2;
  public static final int cstPFXBlob = 3;
  public static final int cstJKSFile = 4;
  public static final int cstJKSBlob = 5;
  public static final int cstPEMKeyFile = 6;
  public static final int cstPEMKeyBlob = 7;
  public static final int cstPublicKeyFile = 8;
  public static final int cstPublicKeyBlob = 9;
  public static final int cstSSHPublicKeyBlob = 10;
  public static final int cstP7BFile = 11;
  public static final int cstP7BBlob = 12;
  public static final int cstSSHPublicKeyFile = 13;
  public static final int cstPPKFile = 14;
  public static final int cstPPKBlob = 15;
  public static final int cstXMLFile = 16;
  public static final int cstXMLBlob = 17;

  /* The engine */
  private CertmgrEngine engine = null;
  /**
   * Created in the constructor as an empty Object array and handed to the engine constructor; no
   * method of this class locks on it.
   */
  private Object lock = null;

  /* The event listener */
  private transient CertmgrEventListener eventListener = null;

  /**
   * License string given to LicenseChecker.checkRuntimeKey by every operation; it stays null
   * unless a constructor argument, setRuntimeLicense or getRuntimeLicense fills it.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after checkRuntimeKey returns without throwing, so a failed check is tried
   * again on the next operation rather than being remembered.
   */
  private boolean runtimeKeyChecked = false;

  /**
   * The About property has both accessors because CertmgrBeanInfo names getAbout and setAbout in
   * its descriptor; the text comes from the shared AboutPropertyEditor.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Intentionally ignores its argument, so the About value cannot be changed.
   */
  public void setAbout(String about) {
  }

  /**
   * Class constructor.
   */
  public Certmgr() {
    // With a null license, operations pass null to checkRuntimeKey unless a license is set or
    // fetched through getRuntimeLicense before the first operation.
    this((String) null);
  }

  /**
   * Applies the defaults while engine.initializing is true, then clears the flag.
   */
  public Certmgr(String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    // Defaults are a store of "MY" in the platform default charset, an empty password and cstUser.
    // If any of these setters throws, the exception is swallowed and the remaining defaults are
    // skipped, so the engine keeps whatever it had.
    try {
      /* Create the engine for this component */
      lock = new Object[0];
      engine = new CertmgrEngine(this, lock);

      /* Flag the engine as initializing while defaults are applied */
      engine.initializing = true;

      // GUI availability from java.beans.Beans is passed on only when the engine asks for it.
      if (engine.shouldCheckGui()) {
        engine.setGuiAvailable(Beans.isGuiAvailable());
      }

      /* Initialize the engine */
      engine.setCertStore("MY".getBytes());
      engine.setCertStorePassword("");
      engine.setCertStoreType(cstUser);

    } catch (EccRuntimeException e) {
      /* Engine is not initialized */
    }
    // Outside the try, so the initializing flag is cleared even when a default setter failed.
    engine.initializing = false;
  }

  /**
   * Builds a new Certificate wrapper on every call, so two calls give two distinct objects over
   * the engine's record. A null record gives null.
   */
  public Certificate getCert() {
    CertificateRecord value = engine.getCert();
    if (value != null) return (new Certificate(value));
    else return null;
  }

  /**
   * Only the wrapped record reaches the engine; a null argument is passed through as null.
   */
  public void setCert(Certificate v) throws TelbeNoException {
    try {
      engine.setCert((v != null) ? v.getRecord() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * A new CertExtensionList over the engine's extensions is built on each call.
   */
  public CertExtensionList getCertExtensions() {
    return new CertExtensionList(engine.getCertExtensions(), false);
  }

  /**
   * Returns the engine's array without copying, whereas the byte[] setter clones the caller's
   * array, so later changes made by the caller do not reach the engine.
   */
  public byte[] getCertStore() {
    return engine.getCertStore();
  }

  public void setCertStore(byte[] v) throws TelbeNoException {
    try {
      engine.setCertStore((v != null) ? v.clone() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  public String getCertStorePassword() {
    return engine.getCertStorePassword();
  }

  public void setCertStorePassword(String v) throws TelbeNoException {
    try {
      engine.setCertStorePassword(v);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  public int getCertStoreType() {
    return engine.getCertStoreType();
  }

  /**
   * Any int is forwarded; range checks, if any, happen in the engine.
   */
  public void setCertStoreType(int v) throws TelbeNoException {
    try {
      engine.setCertStoreType(v);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * The engine receives the result of OidUtil.copyRange for the given offset and length instead of
   * the caller's array.
   */
  public void setCertStore(byte[] blob, int offset, int length) throws TelbeNoException {
    try {
      engine.setCertStore(OidUtil.copyRange(blob, offset, length));
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * The name is turned into bytes with the engine's charset. The constructor's default uses the
   * platform charset instead, so both paths store bytes.
   */
  public void setCertStore(String fileName) throws TelbeNoException {
    try {
      engine.setCertStore(OidUtil.toBytes(fileName, engine.getCharset()));
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Returns a stored non-empty license first. Otherwise it asks checkMachineKey and caches the
   * answer, ignoring any exception, and never returns null. For example, if checkMachineKey
   * returns "", that value is cached, but the next call tries again because the length is 0.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      runtimeLicense = LicenseChecker.checkMachineKey(57, Certmgr.class, new int[1]);
    }
    catch (Exception e) {}

    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  /**
   * Non-empty values replace the license, while null and "" leave it unchanged. A lone "-" is
   * first stored by the length check and then reset to null by the next check, so "-" clears it.
   */
  public void setRuntimeLicense(String s) {
    // Only allow setting legal (non-null and > 0 length) values.
    if (s != null && s.length() > 0) {
      runtimeLicense = s;
    }
    // If it's the magic dash (for the property editor), set to null (no license).
    if ("-".equals(s)) {
      runtimeLicense = null;
    }
  }

  /**
   * Get runtime configuration value of property.
   */
  public String config(String configurationString) throws TelbeNoException {
    // Even reading configuration is behind the license gate.
    try {
      // The same gate opens every operation below: check once, then set the flag only after
      // success. A thrown EccRuntimeException skips the flag and the engine call and leaves as a
      // TelbeNoException.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }

      // "NodeID" in any letter case is answered by LicenseBase without asking the engine; every
      // other string goes to engine.config.
      if ("NodeID".equalsIgnoreCase(configurationString)) {
        return LicenseBase.LIC_GETNODEID();
      }
      return engine.config(configurationString);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Creates a new certificate.
   */
  public void createCertificate(String dn, int keyLength) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.createCertificate(dn, keyLength);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Creates a new key in the named key container.
   */
  public void createKey(String keyName) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.createKey(keyName);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Delete the selected certificate.
   */
  public void deleteCertificate() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Acts on whatever certificate the engine currently has selected, for example one set
      // through setCert.
      engine.deleteCertificate();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Delete the given key.
   */
  public void deleteKey(String keyContainer) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.deleteKey(keyContainer);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Exports the selected certificate to a file.
   */
  public void exportCertificate(String filePath, String password) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.exportCertificate(filePath, password);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Generates a new CSR (Certificate Signing Request) signed by the key in the named container.
   */
  public String generateCSR(String certSubject, String keyName) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // The CSR text produced by the engine is returned unchanged.
      return engine.generateCSR(certSubject, keyName);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Imports the certificate with the given subject from a file.
   */
  public void importCertificate(String fileName, String password, String subject) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.importCertificate(fileName, password, subject);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Imports a signed CSR (Certificate Signing Request) with the key of the named container.
   */
  public void importSignedCSR(byte[] csr, String keyName) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // The CSR bytes are passed without copying, unlike the byte[] setCertStore, which clones.
      engine.importSignedCSR(csr, keyName);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Issue a new certificate.
   */
  public void issueCertificate(String dn, int keyLength) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.issueCertificate(dn, keyLength);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Return a list of all certificate stores.
   */
  public String listCertificateStores() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // The list comes back from the engine as one String, with no parsing here.
      return engine.listCertificateStores();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * List all keys currently available.
   */
  public String listKeys() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      return engine.listKeys();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * List all available machine certificate stores.
   */
  public String listMachineStores() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      return engine.listMachineStores();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Lists all certificates in the current certificate store.
   */
  public String listStoreCertificates() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      return engine.listStoreCertificates();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Reads a certificate.
   */
  public void readCertificate(String fileName) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.readCertificate(fileName);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Reads in CSR information.
   */
  public String readCSR(String csr) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      return engine.readCSR(csr);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Reset the component.
   */
  public void reset() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // Like the other operations, reset is behind the license gate, so an unlicensed instance
      // cannot be reset either.
      engine.reset();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Saves the selected certificate to file.
   */
  public void saveCertificate(String fileName) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      engine.saveCertificate(fileName);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Display the Certificate Chain for the selected certificate.
   */
  public String showCertificateChain() throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      return engine.showCertificateChain();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Signs a CSR (Certificate Signing Request).
   */
  public String signCSR(byte[] csr, int certValidDays) throws TelbeNoException {
    try {
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(57, Certmgr.class, runtimeLicense);
        runtimeKeyChecked = true;
      }
      // certValidDays is forwarded unchecked, so zero or negative values are left to the engine.
      return engine.signCSR(csr, certValidDays);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Releases the engine of the Certmgr object.
   */
  public void dispose() throws TelbeNoException {
    // engine is null only if its construction failed. dispose does not clear the field, so each
    // further call reaches engine.dispose again.
    try {
      if(engine != null)
        engine.dispose();
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Finalize method of the object.
   */
  @Override
  protected void finalize() throws Throwable {
    // A TelbeNoException from dispose propagates out of finalize, where the JVM ignores it. The
    // finally block still runs super.finalize.
    try {
      this.dispose();
    } finally {
      super.finalize();
    }
  }


  /* Event firing functions */
  public void fireCertChain(byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber,
      int trustStatus, int trustInfo) {
    // Shared pattern of the fire* methods: with no listener, nothing is built. A Throwable from
    // the listener becomes an EccRuntimeException with code -1 and is sent to the listener's error
    // callback and then to engine.reportError. If that error callback also throws, the throw
    // leaves this method and reportError is not reached.
    if (eventListener != null) {
      CertmgrCertChainEvent e = new CertmgrCertChainEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.certSerialNumber = certSerialNumber;
      e.trustStatus = trustStatus;
      e.trustInfo = trustInfo;
      try {
        eventListener.certChain(e);
      } catch (Throwable e2) {
        // For example, a listener throwing RuntimeException("x") gives the description "External
        // application error: x"; a null message gives "External application error: null".
        EccRuntimeException e3 = new EccRuntimeException(e2, -1, "External application error: " + e2.getMessage());
        CertmgrErrorEvent e4 = new CertmgrErrorEvent(this);
        e4.errorCode = e3.getCode();
        e4.description = e3.getMessage();
        eventListener.error(e4);
        engine.reportError(e3);
      }
    }
  }

  public void fireCertList(byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber,
      boolean hasPrivateKey) {
    if (eventListener != null) {
      CertmgrCertListEvent e = new CertmgrCertListEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.certSerialNumber = certSerialNumber;
      e.hasPrivateKey = hasPrivateKey;
      try {
        eventListener.certList(e);
      } catch (Throwable e2) {
        EccRuntimeException e3 = new EccRuntimeException(e2, -1, "External application error: " + e2.getMessage());
        CertmgrErrorEvent e4 = new CertmgrErrorEvent(this);
        e4.errorCode = e3.getCode();
        e4.description = e3.getMessage();
        eventListener.error(e4);
        engine.reportError(e3);
      }
    }
  }

  /**
   * Unlike the other fire methods, a failing error callback is not sent a second error event. The
   * failure goes only to engine.reportError, so a throwing error handler is not called again.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      CertmgrErrorEvent e = new CertmgrErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable e2) {
        EccRuntimeException e3 = new EccRuntimeException(e2, -1, "External application error: " + e2.getMessage());
        engine.reportError(e3);
      }
    }
  }

  /**
   * Fields are copied into the event one to one, and algId and keyLen are not checked.
   */
  public void fireKeyList(String keyContainer, int keyType, String algId, int keyLen) {
    if (eventListener != null) {
      CertmgrKeyListEvent e = new CertmgrKeyListEvent(this);
      e.keyContainer = keyContainer;
      e.keyType = keyType;
      e.algId = algId;
      e.keyLen = keyLen;
      try {
        eventListener.keyList(e);
      } catch (Throwable e2) {
        EccRuntimeException e3 = new EccRuntimeException(e2, -1, "External application error: " + e2.getMessage());
        CertmgrErrorEvent e4 = new CertmgrErrorEvent(this);
        e4.errorCode = e3.getCode();
        e4.description = e3.getMessage();
        eventListener.error(e4);
        engine.reportError(e3);
      }
    }
  }

  public void fireStoreList(String certStore) {
    if (eventListener != null) {
      CertmgrStoreListEvent e = new CertmgrStoreListEvent(this);
      e.certStore = certStore;
      try {
        eventListener.storeList(e);
      } catch (Throwable e2) {
        EccRuntimeException e3 = new EccRuntimeException(e2, -1, "External application error: " + e2.getMessage());
        CertmgrErrorEvent e4 = new CertmgrErrorEvent(this);
        e4.errorCode = e3.getCode();
        e4.description = e3.getMessage();
        eventListener.error(e4);
        engine.reportError(e3);
      }
    }
  }


  /* Event-registration functions */

  public synchronized void addCertmgrEventListener(CertmgrEventListener l) throws TooManyListenersException {
    // There is only one listener slot, so adding replaces any earlier listener; this method never
    // throws TooManyListenersException despite declaring it.
    eventListener = l;
  }

  /**
   * Clears the slot only when the same reference is passed; any other listener, or null, leaves
   * the current one in place.
   */
  public synchronized void removeCertmgrEventListener(CertmgrEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }

}
