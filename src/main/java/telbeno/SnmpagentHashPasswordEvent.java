package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a hashPassword event.
 *  
 *
 */
public class SnmpagentHashPasswordEvent extends EventObject {

    public String  password = null;
    public int  authAlgorithm = 0;
    /**
     * hash is kept apart from password and starts null, so the input text stays unchanged.
     */
    public String  hash = null;

    /**
     * Serves to instantiate an SnmpagentHashPasswordEvent object 
     * whenever user's password is hashed.
     */  

    SnmpagentHashPasswordEvent(Object source) {
	super(source);
    }

}
