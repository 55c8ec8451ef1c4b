package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a report event.
 *  
 *
 */
public class SnmpagentReportEvent extends EventObject {

    /**
     * Unlike the request events, this has no messageId and no respond flag; error fields start at
     * 0 and null.
     */
    public int  requestId = 0;
    public int  SNMPVersion = 0;
    public String  community = null;
    public String  user = null;
    public int  securityLevel = 0;
    public String  sourceAddress = null;
    public int  sourcePort = 0;
    public int  errorIndex = 0;
    public int  errorStatus = 0;
    public String  errorDescription = null;

    /**
     * Serves to instantiate an SnmpagentReportEvent object 
     * whenever an SNMPv3 report packet is received.
     */  

    SnmpagentReportEvent(Object source) {
	super(source);
    }

}
