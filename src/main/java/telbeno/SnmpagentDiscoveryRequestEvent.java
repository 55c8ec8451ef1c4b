package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a discoveryRequest event.
 *  
 *
 */
public class SnmpagentDiscoveryRequestEvent extends EventObject {

    /**
     * engineId is raw bytes, not text, and starts null.
     */
    public byte[]  engineId = null;
    public int  engineBoots = 0;
    public int  engineTime = 0;
    public String  user = null;
    public int  securityLevel = 0;
    public String  sourceAddress = null;
    public int  sourcePort = 0;
    /**
     * respond starts false and stays so unless a listener sets it.
     */
    public boolean  respond = false;

    /**
     * Serves to instantiate an SnmpagentDiscoveryRequestEvent object 
     * whenever a discovery request is received.
     */  

    SnmpagentDiscoveryRequestEvent(Object source) {
	super(source);
    }

}
