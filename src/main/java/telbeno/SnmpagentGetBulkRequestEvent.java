package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a getBulkRequest event.
 *  
 *
 */
public class SnmpagentGetBulkRequestEvent extends EventObject {

    public int  requestId = 0;
    public int  messageId = 0;
    public int  SNMPVersion = 0;
    public String  community = null;
    public String  user = null;
    public int  securityLevel = 0;
    public String  sourceAddress = null;
    public int  sourcePort = 0;
    /**
     * nonRepeaters and maxRepetitions are the bulk-only fields; the rest match the get and set
     * request events.
     */
    public int  nonRepeaters = 0;
    public int  maxRepetitions = 0;
    /**
     * The error fields and respond are public, writable and start at 0, null and false.
     */
    public int  errorIndex = 0;
    public int  errorStatus = 0;
    public String  errorDescription = null;
    public boolean  respond = false;

    /**
     * Serves to instantiate an SnmpagentGetBulkRequestEvent object 
     * whenever an SNMP agent receives an SNMP GetBulkRequest.
     */  

    SnmpagentGetBulkRequestEvent(Object source) {
	super(source);
    }

}
