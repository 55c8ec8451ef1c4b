package telbeno;

import java.util.EventObject;

/**
 * The information associated with an firing of a packetTrace event.
 *  
 *
 */
public class SnmpagentPacketTraceEvent extends EventObject {

    /**
     * packet is raw bytes; direction is a plain int with no range check here.
     */
    public byte[]  packet = null;
    public int  direction = 0;
    public String  packetAddress = null;
    public int  packetPort = 0;

    /**
     * Serves to instantiate an SnmpagentPacketTraceEvent object 
     * whenever a packet is processed.
     */  

    SnmpagentPacketTraceEvent(Object source) {
	super(source);
    }

}
