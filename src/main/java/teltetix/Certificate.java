package teltetix;

import PridaRix.CertificateImpl;
import PridaRix.EngineException;

/**
 * Public wrapper over CertificateImpl. Each EngineException is rethrown as TelteTixException.
 * Whole arrays passed in are copied.
 */
public class Certificate
  implements Cloneable
{
  /**
   * Store type codes for storeType. Most formats have a File and a Blob variant.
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

  private CertificateImpl impl = null;

  public Certificate() {
    this.impl = new CertificateImpl();
  }

  public Certificate(byte[] encoded) throws TelteTixException {
    try {
      this.impl = new CertificateImpl(encoded != null ? encoded.clone() : null);
    } catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public Certificate(int storeType, String store, String storePassword,
                     String subject) throws TelteTixException {
    try {
      this.impl = new CertificateImpl(storeType, store, storePassword, subject);
    } catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public Certificate(int storeType, byte[] storeBytes, String storePassword,
                     String subject) throws TelteTixException {
    try {
      this.impl = new CertificateImpl(storeType,
                               storeBytes != null ? storeBytes.clone() : null,
                               storePassword, subject);
    } catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Shares impl without copying, so CertificateList items and their backing entries stay the same
   * object.
   */
  Certificate(CertificateImpl impl) {
    this.impl = impl;
  }

  /**
   * Returns the live backing object, not a copy.
   */
  CertificateImpl getImpl() {
    return this.impl;
  }


  public String getEffectiveDate() {
    return this.impl.getEffectiveDate();
  }

  public byte[] getEncoded() {
    return this.impl.getEncoded();
  }

  public void setEncoded(byte[] value) throws TelteTixException {
    try {
      this.impl.setEncoded(value != null ? value.clone() : null);
    } catch (EngineException e) {
      throw new TelteTixException(e);
    }
  }

  public String getExpirationDate() {
    return this.impl.getExpirationDate();
  }

  public String getIssuer() {
    return this.impl.getIssuer();
  }

  public boolean getPrivateKeyAvailable() {
    return this.impl.getPrivateKeyAvailable();
  }

  public String getSerialNumber() {
    return this.impl.getSerialNumber();
  }

  public byte[] getStore() {
    byte[] b = this.impl.getStoreBytes();
    return b != null ? b : (this.impl.getStore() != null ? this.impl.getStore().getBytes() : null);
  }

  public String getStorePassword() {
    return this.impl.getStorePassword();
  }

  public int getStoreType() {
    return this.impl.getStoreType();
  }

  public String getSubject() {
    return this.impl.getSubject();
  }

  public String getThumbprintSHA1() {
    return this.impl.getThumbprintSHA1();
  }


  public Object clone() throws CloneNotSupportedException {
    // Wraps a clone of the backing data instead of sharing this one's.
    return new Certificate((CertificateImpl) impl.clone());
  }
}
