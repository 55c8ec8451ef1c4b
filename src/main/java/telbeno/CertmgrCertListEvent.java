package telbeno;

import java.util.EventObject;

/**
 * Payload for certList. Certmgr.fireCertList fills every field before calling the listener.
 */
public class CertmgrCertListEvent extends EventObject {
  /** The encoded certificate */
  public byte[] certEncoded = null;
  /** The certificate Subject */
  public String certSubject = null;
  /** The certificate Issuer */
  public String certIssuer = null;
  /** The certificate serial number */
  public String certSerialNumber = null;
  /** True if the certificate has a private key. */
  public boolean hasPrivateKey = false;

  CertmgrCertListEvent(Object source) {
    super(source);
  }
}
