package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a setRequest event.
 *  
 *
 */
public class SnmpagentSetRequestEvent extends EventObject {

    public int  requestId = 0;
    public int  messageId = 0;
    public int  SNMPVersion = 0;
    public String  community = null;
    public String  user = null;
    public int  securityLevel = 0;
    public String  sourceAddress = null;
    public int  sourcePort = 0;
    /**
     * The error fields and respond are public and writable, starting at 0, null and false; the
     * layout matches the get request event.
     */
    public int  errorIndex = 0;
    public int  errorStatus = 0;
    public String  errorDescription = null;
    public boolean  respond = false;

    /**
     * Serves to instantiate an SnmpagentSetRequestEvent object 
     * whenever an SNMP agent receives an SNMP SetRequest.
     */  

    SnmpagentSetRequestEvent(Object source) {
	super(source);
    }

}
