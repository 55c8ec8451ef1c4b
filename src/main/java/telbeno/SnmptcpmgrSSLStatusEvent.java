package telbeno;

import java.util.EventObject;

/**
 * Shows the progress of the secure connection. 
 */
public class SnmptcpmgrSSLStatusEvent extends EventObject {

  public String remoteAddress;
  /**
   * The IP address of the remote host.
   */
  
  public int remotePort;
  /**
   * The port number of the remote host.
   */
  
  public String message;
  /**
   * The description of the security event.
   */
  

  /**
   * Creates a new SnmptcpmgrSSLStatusEvent event.
   */
  SnmptcpmgrSSLStatusEvent(Object source) {
    // message describes one step of the secure connection; remoteAddress and remotePort identify
    // the host it concerns.
    super(source);
    remoteAddress = null;
    remotePort = 0;
    message = null;
  } 

}
