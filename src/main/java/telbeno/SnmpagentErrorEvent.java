package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a error event.
 *  
 *
 */
public class SnmpagentErrorEvent extends EventObject {

    /**
     * errorCode starts at 0 and description at null until set.
     */
    public int  errorCode = 0;
    public String  description = null;

    /**
     * Serves to instantiate an SnmpagentErrorEvent object 
     * whenever an error occurs.
     */  

    SnmpagentErrorEvent(Object source) {
	super(source);
    }

}
