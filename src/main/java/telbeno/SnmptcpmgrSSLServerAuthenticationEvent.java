package telbeno;

import java.util.EventObject;

/**
 * Fired when the server's certificate is received.
 * <p>
 * The application must then verify details of this event and set the Accept
 * parameter as follows:
 * <ul>
 * <li />Set <code>accept</code> to true to accept the server certificate, or
 * <li />Set <code>accept</code> to false to not accept the server certificate.
 * </ul>
 */

public class SnmptcpmgrSSLServerAuthenticationEvent extends EventObject {

  public String remoteAddress;
  /**
   * The IP address of the remote host.
   */
  
  public int remotePort;
  /**
   * The port number of the remote host.
   */
  
  public byte[] certEncoded;
  /**
   * The server certificate.
   */
  
  public String certSubject;
  /**
   * The subject of the certificate.
   */
  
  public String certIssuer;
  /**
   * The issuer of the certificate.
   */
  
  public String status;
  /**
   * The status of the certificate.
   */
  
  public boolean accept;
  /**
   * If set to "true", the certificate is accepted; if set to "false", the certificate is not accepted.
   */
  

  /**
   * Creates a new SnmptcpmgrSSLServerAuthenticationEvent event.
   */
  SnmptcpmgrSSLServerAuthenticationEvent(Object source) {
    // accept starts false, which the field defines as not accepted, so a handler must set it true
    // to accept the certificate.
    super(source);
    remoteAddress = null;
    remotePort = 0;
    // certEncoded holds the certificate bytes, while certSubject, certIssuer and status give the
    // details a handler checks before deciding.
    certEncoded = null;
    certSubject = null;
    certIssuer = null;
    status = null;
    accept = false;
  } 

}
