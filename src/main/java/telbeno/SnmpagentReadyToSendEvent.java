package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a readyToSend event.
 *  
 *
 */
public class SnmpagentReadyToSendEvent extends EventObject {

    /**
     * Serves to instantiate an SnmpagentReadyToSendEvent object 
     * whenever packets can be sent.
     */  

    SnmpagentReadyToSendEvent(Object source) {
	// Carries no data beyond its source; firing the event is itself the signal.
	super(source);
    }

}
