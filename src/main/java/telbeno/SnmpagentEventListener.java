package telbeno;

import java.util.EventListener;

/**
 * Interface describing the events listened by the <kbd>Snmpagent</kbd> bean. The <kbd>Snmpagent</kbd> class has several
 * events, each of which has its own listener method in this class. Therefore, to receive events from the
 * <kbd>Snmpagent</kbd> class, your listener class must implement the methods within this
 * interface.
 * 
 *
 */
public abstract interface SnmpagentEventListener extends EventListener {

  /**
   * This event is used to notify the application of a bad packet.
   *
   * @param e An SnmpagentBadPacketEvent object which contains the event parameters.
   */  
    public abstract void badPacket(SnmpagentBadPacketEvent e);

  /**
   * This event is used to notify the application after adding a new entry to the internal user cache.
   *
   * @param e An SnmpagentCacheEntryEvent object which contains the event parameters.
   */  
    public abstract void cacheEntry(SnmpagentCacheEntryEvent e);

  /**
   * This event is used to notify the application of a packet containing an SNMPv3 discover request.
   *
   * @param e An SnmpagentDiscoveryRequestEvent object which contains the event parameters.
   */  
    public abstract void discoveryRequest(SnmpagentDiscoveryRequestEvent e);

  /**
   * This event is used to notify the application of an error.
   *
   * @param e An SnmpagentErrorEvent object which contains the event parameters.
   */  
    public abstract void error(SnmpagentErrorEvent e);

  /**
   * This event is fired when an SNMP agent receives an SNMP GetBulkRequest.
   *
   * @param e An SnmpagentGetBulkRequestEvent object which contains the event parameters.
   */  
    public abstract void getBulkRequest(SnmpagentGetBulkRequestEvent e);

  /**
   * This event is fired when an SNMP agent receives an SNMP GetNextRequest.
   *
   * @param e An SnmpagentGetNextRequestEvent object which contains the event parameters.
   */  
    public abstract void getNextRequest(SnmpagentGetNextRequestEvent e);

  /**
   * This event is fired when an SNMP agent receives an SNMP GetRequest.
   *
   * @param e An SnmpagentGetRequestEvent object which contains the event parameters.
   */  
    public abstract void getRequest(SnmpagentGetRequestEvent e);

  /**
   * This event is used to retrieve from the application the user's password or localized key.
   *
   * @param e An SnmpagentGetUserPasswordEvent object which contains the event parameters.
   */  
    public abstract void getUserPassword(SnmpagentGetUserPasswordEvent e);

  /**
   * This event is used to retrieve from the application the user's security level.
   *
   * @param e An SnmpagentGetUserSecurityLevelEvent object which contains the event parameters.
   */  
    public abstract void getUserSecurityLevel(SnmpagentGetUserSecurityLevelEvent e);

  /**
   * This event is used to hash the user's password.
   *
   * @param e An SnmpagentHashPasswordEvent object which contains the event parameters.
   */  
    public abstract void hashPassword(SnmpagentHashPasswordEvent e);

  /**
   * This event is fired every time a packet is sent or received by the component.
   *
   * @param e An SnmpagentPacketTraceEvent object which contains the event parameters.
   */  
    public abstract void packetTrace(SnmpagentPacketTraceEvent e);

  /**
   * This event is used to notify the application that the component is ready to send data.
   *
   * @param e An SnmpagentReadyToSendEvent object which contains the event parameters.
   */  
    public abstract void readyToSend(SnmpagentReadyToSendEvent e);

  /**
   * This event is used to notify the application of a packet containing an SNMPv3 report.
   *
   * @param e An SnmpagentReportEvent object which contains the event parameters.
   */  
    public abstract void report(SnmpagentReportEvent e);

  /**
   * This event is fired when an SNMP agent receives an SNMP SetRequest.
   *
   * @param e An SnmpagentSetRequestEvent object which contains the event parameters.
   */  
    public abstract void setRequest(SnmpagentSetRequestEvent e);

}
