package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a cacheEntry event.
 *  
 *
 */
public class SnmpagentCacheEntryEvent extends EventObject {

    /**
     * All fields are public and start null; the protocol names and passwords are held as plain
     * strings.
     */
    public String  user = null;
    public String  authenticationProtocol = null;
    public String  authenticationPassword = null;
    public String  encryptionAlgorithm = null;
    public String  encryptionPassword = null;

    /**
     * Serves to instantiate an SnmpagentCacheEntryEvent object 
     * whenever a new item is added to the internal user cache.
     */  

    SnmpagentCacheEntryEvent(Object source) {
	super(source);
    }

}
