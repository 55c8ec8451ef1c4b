/*
 * Exposes a certificate record through getters and setters. Each one forwards a single call to the
 * wrapped CertificateRecord and adds only exception translation and array copies. The constructors
 * choose where the record comes from: nothing, a file path, encoded bytes, or a store type with
 * store path or store bytes, a password, and either a subject or a blob. All state lives in impl,
 * so wrappers built on one record through the package-private constructor see each other's
 * changes. Getters hand out the record's values with no copying here.
 */
package telbeno;

import SyveLin.CertificateRecord;
import SyveLin.EccRuntimeException;

/**
 * Public wrapper over CertificateRecord. Each EccRuntimeException is rethrown as TelbeNoException.
 * Whole arrays passed in are copied, but ranges given with an offset and count are not.
 */
public class Certificate
  implements Cloneable
{
  /**
   * Store type codes for storeType. Most formats have a File and a Blob variant. Java inlines
   * these constants into callers, so changing a value means recompiling the callers.
   */
  public final static int cstUser = 0;
  /**
   * cstUser and cstMachine have no File/Blob pair. For most other formats the Blob code is the
   * File code plus one, for example 2 and 3.
   */
  public final static int cstMachine = 1;
  public final static int cstPFXFile = 2;
  public final static int cstPFXBlob = 3;
  public final static int cstJKSFile = 4;
  public final static int cstJKSBlob = 5;
  public final static int cstPEMKeyFile = 6;
  public final static int cstPEMKeyBlob = 7;
  public final static int cstPublicKeyFile = 8;
  public final static int cstPublicKeyBlob = 9;
  /**
   * The SSH public key pair breaks that rule: Blob is 10 and File is 13, so code must not derive
   * one from the other by adding 1.
   */
  public final static int cstSSHPublicKeyBlob = 10;
  public final static int cstP7BFile = 11;
  public final static int cstP7BBlob = 12;
  public final static int cstSSHPublicKeyFile = 13;
  public final static int cstPPKFile = 14;
  public final static int cstPPKBlob = 15;
  public final static int cstXMLFile = 16;
  /**
   * At 17, cstXMLBlob is the highest store code defined here.
   */
  public final static int cstXMLBlob = 17;

  /**
   * Every public constructor either sets this or throws, so an instance it builds always has a
   * record. The package-private constructor stores whatever it is given.
   */
  private CertificateRecord impl = null;

  /**
   * This is the only public constructor without a try, so anything the record's no-argument
   * constructor throws reaches the caller unwrapped.
   */
  public Certificate() {
    this.impl = new CertificateRecord();
  }

  /**
   * The path string is handed to the record unchanged, and any failure while loading it becomes
   * TelbeNoException.
   */
  public Certificate(String certificateFile) throws TelbeNoException {
    try {
      this.impl = new CertificateRecord(certificateFile);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  public Certificate(byte[] data) throws TelbeNoException {
    try {
      // The data is copied, so later changes to the caller's array have no effect; null passes
      // through as null.
      this.impl = new CertificateRecord(data != null ? data.clone() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * storeType is passed without a range check, so a code outside 0 to 17 is judged by the record
   * alone.
   */
  public Certificate(int storeType, String store, String storePassword,
                     String subject) throws TelbeNoException {
    try {
      this.impl = new CertificateRecord(storeType, store, storePassword, subject);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  public Certificate(int storeType, String store, String storePassword,
                     byte[] storeBlob) throws TelbeNoException {
    try {
      // Only storeBlob is copied; the strings are passed as given.
      this.impl = new CertificateRecord(storeType, store, storePassword,
                               storeBlob != null ? storeBlob.clone() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Only storeBytes is copied here; the password and subject strings are passed as given.
   */
  public Certificate(int storeType, byte[] storeBytes, String storePassword,
                     String subject) throws TelbeNoException {
    try {
      this.impl = new CertificateRecord(storeType,
                               storeBytes != null ? storeBytes.clone() : null,
                               storePassword, subject);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Each array is copied on its own, so passing the same array twice still gives the record two
   * distinct copies.
   */
  public Certificate(int storeType, byte[] storeBytes, String storePassword,
                     byte[] storeBlob) throws TelbeNoException {
    try {
      this.impl = new CertificateRecord(storeType,
                               storeBytes != null ? storeBytes.clone() : null,
                               storePassword,
                               storeBlob != null ? storeBlob.clone() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  }

  /**
   * Shares impl without copying, so CertificateList items and their backing entries stay the same
   * object.
   */
  Certificate(CertificateRecord impl) {
    this.impl = impl;
  } 

  /**
   * Returns the live backing object, not a copy.
   */
  CertificateRecord getRecord() {
    return this.impl;
  }


  public String getEffectiveDate() {
    return this.impl.getEffectiveDate();
  } 

  /**
   * The record's array is returned directly with no clone here, unlike the setters, which copy
   * whole arrays.
   */
  public byte[] getEncoded() {
    return this.impl.getEncoded();
  } 

  public void setEncoded(byte[] value) throws TelbeNoException {
    try {
      this.impl.setEncoded(value != null ? value.clone() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public void setEncoded(byte[] value, int offset, int count) throws TelbeNoException {
    try {
      // Unlike setEncoded(byte[]), this passes the caller's array uncopied along with offset and
      // count.
      this.impl.setEncoded(value, offset, count);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public void setEncoded(String value) throws TelbeNoException {
    try {
      // A null value throws NullPointerException here, outside the EccRuntimeException wrapping.
      // getBytes uses the default charset.
      this.impl.setEncoded(value.getBytes());
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getExpirationDate() {
    return this.impl.getExpirationDate();
  } 

  public String getExtendedKeyUsage() {
    return this.impl.getExtendedKeyUsage();
  } 

  public void setExtendedKeyUsage(String value) throws TelbeNoException {
    try {
      this.impl.setExtendedKeyUsage(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getFingerprint() {
    return this.impl.getFingerprint();
  } 

  public String getIssuer() {
    return this.impl.getIssuer();
  } 

  /**
   * The password is returned as the record holds it.
   */
  public String getKeyPassword() {
    return this.impl.getKeyPassword();
  } 

  public void setKeyPassword(String value) throws TelbeNoException {
    try {
      this.impl.setKeyPassword(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getPrivateKey() {
    return this.impl.getPrivateKey();
  } 

  public boolean getPrivateKeyAvailable() {
    return this.impl.getPrivateKeyAvailable();
  } 

  public String getPrivateKeyContainer() {
    return this.impl.getPrivateKeyContainer();
  } 

  public String getPublicKey() {
    return this.impl.getPublicKey();
  } 

  public String getPublicKeyAlgorithm() {
    return this.impl.getPublicKeyAlgorithm();
  } 

  public void setPublicKeyAlgorithm(String value) throws TelbeNoException {
    try {
      this.impl.setPublicKeyAlgorithm(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public int getPublicKeyLength() {
    return this.impl.getPublicKeyLength();
  } 

  public String getSerialNumber() {
    return this.impl.getSerialNumber();
  } 

  public String getSignatureAlgorithm() {
    return this.impl.getSignatureAlgorithm();
  } 

  /**
   * As with getEncoded, the record's array is returned without a copy.
   */
  public byte[] getStore() {
    return this.impl.getStore();
  } 

  public void setStore(byte[] value) throws TelbeNoException {
    try {
      this.impl.setStore(value != null ? value.clone() : null);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public void setStore(byte[] value, int offset, int count) throws TelbeNoException {
    try {
      // The caller's array is passed uncopied along with offset and count.
      this.impl.setStore(value, offset, count);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  /**
   * getBytes uses the platform default charset, so the same string can turn into different bytes
   * on different platforms.
   */
  public void setStore(String value) throws TelbeNoException {
    try {
      // A null value throws NullPointerException before the core is called.
      this.impl.setStore(value.getBytes());
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getStorePassword() {
    return this.impl.getStorePassword();
  } 

  public void setStorePassword(String value) throws TelbeNoException {
    try {
      this.impl.setStorePassword(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public int getStoreType() {
    return this.impl.getStoreType();
  } 

  /**
   * No range check is done here, so a value such as 18, past cstXMLBlob, goes straight to the
   * record. An EccRuntimeException from the record becomes TelbeNoException.
   */
  public void setStoreType(int value) throws TelbeNoException {
    try {
      this.impl.setStoreType(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getSubject() {
    return this.impl.getSubject();
  } 

  public void setSubject(String value) throws TelbeNoException {
    try {
      this.impl.setSubject(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getSubjectAltNames() {
    return this.impl.getSubjectAltNames();
  } 

  public String getThumbprintMD5() {
    return this.impl.getThumbprintMD5();
  } 

  public String getThumbprintSHA1() {
    return this.impl.getThumbprintSHA1();
  } 

  public String getThumbprintSHA256() {
    return this.impl.getThumbprintSHA256();
  } 

  public String getUsage() {
    return this.impl.getUsage();
  } 

  public void setUsage(String value) throws TelbeNoException {
    try {
      this.impl.setUsage(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public int getUsageFlags() {
    return this.impl.getUsageFlags();
  } 

  /**
   * The flags are passed as one int with no masking here.
   */
  public void setUsageFlags(int value) throws TelbeNoException {
    try {
      this.impl.setUsageFlags(value);
    } catch (EccRuntimeException e) {
      throw new TelbeNoException(e);
    }
  } 

  public String getVersion() {
    return this.impl.getVersion();
  } 


  /**
   * CertificateList.addAll and clone rely on this to get unshared copies. A record clone of
   * another type would throw ClassCastException at the cast.
   */
  public Object clone() throws CloneNotSupportedException {
    // Wraps a clone of the backing data instead of sharing this one's.
    return new Certificate((CertificateRecord) impl.clone());
  }


}
