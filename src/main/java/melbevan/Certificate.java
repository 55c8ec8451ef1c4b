/*
 * Exposes certificate fields and store settings over one CertificateData. Getters return the held
 * object's values directly. Setters and the throwing constructors forward to it and convert its
 * exception. The cst constants are the integer store types accepted by the constructors and
 * setStoreType. The package-level constructor and getImpl let CertificateList wrap and unwrap the
 * same underlying object without copying.
 */
package melbevan;

import FenlaVik.CertificateData;
import FenlaVik.CoreException;

/**
 * Public wrapper over CertificateData. Each CoreException is rethrown as MelbeVanException.
 * Whole arrays passed in are copied, but ranges given with an offset and count are not.
 */
public class Certificate
  implements Cloneable
{
  /**
   * Store type codes run from 0 to 17. Codes 0 and 1 are user and machine. Every other format has
   * both a File and a Blob code, as with PFX at 2 and 3, or SSH public keys at 13 and 10.
   */
  public final static int cstUser = 0;
  public final static int cstMachine = 1;
  public final static int cstPFXFile = 2;
  public final static int cstPFXBlob = 3;
  public final static int cstJKSFile = 4;
  public final static int cstJKSBlob = 5;
  public final static int cstPEMKeyFile = 6;
  public final static int cstPEMKeyBlob = 7;
  public final static int cstPublicKeyFile = 8;
  public final static int cstPublicKeyBlob = 9;
  public final static int cstSSHPublicKeyBlob = 10;
  public final static int cstP7BFile = 11;
  public final static int cstP7BBlob = 12;
  public final static int cstSSHPublicKeyFile = 13;
  public final static int cstPPKFile = 14;
  public final static int cstPPKBlob = 15;
  public final static int cstXMLFile = 16;
  public final static int cstXMLBlob = 17;

  /**
   * Set once by a constructor and never replaced. Every member delegates to it, so it must be
   * non-null when given to the package-level constructor.
   */
  private CertificateData impl = null;

  /**
   * The only public constructor that cannot throw, since it calls the no-argument CertificateData
   * constructor outside any try block.
   */
  public Certificate() {
    this.impl = new CertificateData();
  }

  /**
   * The store name is passed as is. Any rejection comes back from CertificateData as a
   * MelbeVanException.
   */
  public Certificate(String storeType) throws MelbeVanException {
    try {
      this.impl = new CertificateData(storeType);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * A null data array is passed on to CertificateData rather than rejected here.
   */
  public Certificate(byte[] data) throws MelbeVanException {
    try {
      this.impl = new CertificateData(data != null ? data.clone() : null);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * The four store constructors differ only in whether the second and fourth arguments are strings
   * or byte arrays. Non-null byte arrays are copied, while strings are passed unchanged.
   */
  public Certificate(int storeType, String store, String storePassword,
                     String subject) throws MelbeVanException {
    try {
      this.impl = new CertificateData(storeType, store, storePassword, subject);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public Certificate(int storeType, String store, String storePassword,
                     byte[] storeBlob) throws MelbeVanException {
    try {
      this.impl = new CertificateData(storeType, store, storePassword,
                               storeBlob != null ? storeBlob.clone() : null);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public Certificate(int storeType, byte[] storeBytes, String storePassword,
                     String subject) throws MelbeVanException {
    try {
      this.impl = new CertificateData(storeType,
                               storeBytes != null ? storeBytes.clone() : null,
                               storePassword, subject);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  public Certificate(int storeType, byte[] storeBytes, String storePassword,
                     byte[] storeBlob) throws MelbeVanException {
    try {
      this.impl = new CertificateData(storeType,
                               storeBytes != null ? storeBytes.clone() : null,
                               storePassword,
                               storeBlob != null ? storeBlob.clone() : null);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  }

  /**
   * Adopts impl without copying, so this wrapper and the list it came from see the same changes.
   */
  Certificate(CertificateData impl) {
    this.impl = impl;
  } 

  CertificateData getImpl() {
    return this.impl;
  }


  public String getEffectiveDate() {
    return this.impl.getEffectiveDate();
  } 

  /**
   * No copy is made at this layer, unlike the byte-array setters.
   */
  public byte[] getEncoded() {
    return this.impl.getEncoded();
  } 

  public void setEncoded(byte[] value) throws MelbeVanException {
    try {
      this.impl.setEncoded(value != null ? value.clone() : null);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public void setEncoded(byte[] value, int offset, int count) throws MelbeVanException {
    try {
      this.impl.setEncoded(value, offset, count);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  /**
   * Converts with the platform default charset. A null value makes getBytes throw
   * NullPointerException, which is not converted to MelbeVanException.
   */
  public void setEncoded(String value) throws MelbeVanException {
    try {
      this.impl.setEncoded(value.getBytes());
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public String getExpirationDate() {
    return this.impl.getExpirationDate();
  } 

  public String getExtendedKeyUsage() {
    return this.impl.getExtendedKeyUsage();
  } 

  public void setExtendedKeyUsage(String value) throws MelbeVanException {
    try {
      this.impl.setExtendedKeyUsage(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public String getFingerprint() {
    return this.impl.getFingerprint();
  } 

  public String getIssuer() {
    return this.impl.getIssuer();
  } 

  public String getKeyPassword() {
    return this.impl.getKeyPassword();
  } 

  public void setKeyPassword(String value) throws MelbeVanException {
    try {
      this.impl.setKeyPassword(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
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

  public void setPublicKeyAlgorithm(String value) throws MelbeVanException {
    try {
      this.impl.setPublicKeyAlgorithm(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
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

  public byte[] getStore() {
    return this.impl.getStore();
  } 

  public void setStore(byte[] value) throws MelbeVanException {
    try {
      this.impl.setStore(value != null ? value.clone() : null);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public void setStore(byte[] value, int offset, int count) throws MelbeVanException {
    try {
      this.impl.setStore(value, offset, count);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  /**
   * Uses the same conversion and has the same null behavior as the string form of setEncoded.
   */
  public void setStore(String value) throws MelbeVanException {
    try {
      this.impl.setStore(value.getBytes());
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public String getStorePassword() {
    return this.impl.getStorePassword();
  } 

  public void setStorePassword(String value) throws MelbeVanException {
    try {
      this.impl.setStorePassword(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public int getStoreType() {
    return this.impl.getStoreType();
  } 

  /**
   * The value is not checked against the cst constants here. Any range check is left to
   * CertificateData.
   */
  public void setStoreType(int value) throws MelbeVanException {
    try {
      this.impl.setStoreType(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public String getSubject() {
    return this.impl.getSubject();
  } 

  public void setSubject(String value) throws MelbeVanException {
    try {
      this.impl.setSubject(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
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

  public void setUsage(String value) throws MelbeVanException {
    try {
      this.impl.setUsage(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public int getUsageFlags() {
    return this.impl.getUsageFlags();
  } 

  public void setUsageFlags(int value) throws MelbeVanException {
    try {
      this.impl.setUsageFlags(value);
    } catch (CoreException e) {
      throw new MelbeVanException(e);
    }
  } 

  public String getVersion() {
    return this.impl.getVersion();
  } 


  /**
   * Wraps the result of impl.clone() instead of impl itself. A CloneNotSupportedException from
   * that call propagates to the caller.
   */
  public Object clone() throws CloneNotSupportedException {
    return new Certificate((CertificateData) impl.clone());
  }


}
