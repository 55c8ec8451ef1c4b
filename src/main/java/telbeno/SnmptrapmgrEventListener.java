/*
 * Declares one callback per SNMP trap manager event class. They cover traps and inform requests,
 * bad packets and packet traces, engine and cache checks, errors, discovery, and user password,
 * security-level and hashing requests.
 */
package telbeno;

import java.util.EventListener;

public interface SnmptrapmgrEventListener extends EventListener
{
  void badPacket(SnmptrapmgrBadPacketEvent e) ;
  void cacheEntry(SnmptrapmgrCacheEntryEvent e) ;
  void checkEngine(SnmptrapmgrCheckEngineEvent e) ;
  void discoveryRequest(SnmptrapmgrDiscoveryRequestEvent e) ;
  void error(SnmptrapmgrErrorEvent e) ;
  void getUserPassword(SnmptrapmgrGetUserPasswordEvent e) ;
  void getUserSecurityLevel(SnmptrapmgrGetUserSecurityLevelEvent e) ;
  void hashPassword(SnmptrapmgrHashPasswordEvent e) ;
  void informRequest(SnmptrapmgrInformRequestEvent e) ;
  void packetTrace(SnmptrapmgrPacketTraceEvent e) ;
  void trap(SnmptrapmgrTrapEvent e) ;
}
