package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a getUserSecurityLevel event.
 *  
 *
 */
public class SnmpagentGetUserSecurityLevelEvent extends EventObject {

    public String  user = null;
    public byte[]  engineId = null;
    /**
     * securityLevel starts at 0; engineId is raw bytes and starts null.
     */
    public int  securityLevel = 0;

    /**
     * Serves to instantiate an SnmpagentGetUserSecurityLevelEvent object 
     * whenever the user's security level is needed.
     */  

    SnmpagentGetUserSecurityLevelEvent(Object source) {
	super(source);
    }

}
