package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a getUserPassword event.
 *  
 *
 */
public class SnmpagentGetUserPasswordEvent extends EventObject {

    public int  passwordType = 0;
    public String  user = null;
    /**
     * password starts null; passwordType and algorithm are plain ints with no range check here.
     */
    public String  password = null;
    public int  algorithm = 0;

    /**
     * Serves to instantiate an SnmpagentGetUserPasswordEvent object 
     * whenever a user's password is needed.
     */  

    SnmpagentGetUserPasswordEvent(Object source) {
	super(source);
    }

}
