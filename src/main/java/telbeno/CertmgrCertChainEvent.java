package telbeno;

import java.util.EventObject;

/**
 * Payload for certChain. Certmgr.fireCertChain fills the public fields after construction and
 * before dispatch.
 */
public class CertmgrCertChainEvent extends EventObject {
  /** The encoded certificate */
  public byte[] certEncoded = null;
  /** The certificate subject */
  public String certSubject = null;
  /** The certificate issuer */
  public String certIssuer = null;
  /** The certificate serial number */
  public String certSerialNumber = null;
  /** The certificate trust status */
  public int trustStatus = 0;
  /** Additional trust information for this certificate */
  public int trustInfo = 0;

  /**
   * Package-private, so only this package creates these events.
   */
  CertmgrCertChainEvent(Object source) {
    super(source);
  }
}
