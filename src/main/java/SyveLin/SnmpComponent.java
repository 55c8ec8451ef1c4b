/*
 * Callbacks through which an engine reports to its component. An engine such as SnmpEngine holds
 * the component it was built with and calls these methods on its own threads as packets, answers
 * and errors arrive. The methods are grouped by the role that fires them: transport, SNMPv3
 * security, managers, agents, the MIB browser and the certificate manager. A one-element array
 * lets a listener hand a value back, because the engine can read element 0 after the call returns.
 * Since every method but fireError has an empty default, an implementer only overrides the events
 * its own engine raises.
 */
package SyveLin;

/**
 * The callbacks an engine makes into its component. Every component implements this interface
 * and overrides the fire methods of the events it has; the others do nothing. Out-parameters are
 * one-element arrays that the component's listener may change.
 */
public interface SnmpComponent {
	/**
	 * This is the only method without a default, so every implementer must define it. SnmpEngine
	 * calls it when an answer that is handled on arrival (Timeout 0) fails with an
	 * EccRuntimeException, passing the exception's code and message, because no caller is waiting
	 * to catch the exception.
	 */
	void fireError(int errorCode, String description);

	// Packets and transport
	default void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report) { }

	default void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort) { }

	default void fireReadyToSend() { }

	default void fireConnected(String remoteAddress, int remotePort, int statusCode, String description) { }

	default void fireConnectionStatus(String connectionEvent, int statusCode, String description) { }

	default void fireDisconnected(String remoteAddress, int remotePort, int statusCode, String description) { }

	default void fireSSLClientAuthentication(String remoteAddress, int remotePort, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) { }

	default void fireSSLServerAuthentication(String remoteAddress, int remotePort, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) { }

	default void fireSSLStatus(String remoteAddress, int remotePort, String message) { }

	// SNMPv3 security
	default void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond) { }

	/**
	 * SnmpEngine.discover fires this after storing the engine id. Boots and time come from
	 * snmp4j's USM time table when it has an entry for that id, and otherwise from the
	 * RemoteEngineBoots and RemoteEngineTime properties. securityLevel is snmp4j's level minus
	 * one, so AUTH_PRIV (3) arrives as 2, and a TLS transport always reports that value.
	 */
	default void fireDiscoveryResponse(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort) { }

	default void fireHashPassword(String password, int authAlgorithm, String[] hash) { }

	/** Agents: the user's password of the given type. */
	default void fireGetUserPassword(int passwordType, String user, String[] password, int[] algorithm) { }

	/** Trap managers: the user's password of the given type for one engine. */
	default void fireGetUserPassword(int passwordType, String user, byte[] engineId, String[] password, int[] algorithm) { }

	default void fireGetUserSecurityLevel(String user, byte[] engineId, int[] securityLevel) { }

	/** Agents: one cached user. */
	default void fireCacheEntry(String user, String authenticationProtocol, String authenticationPassword, String encryptionAlgorithm, String encryptionPassword) { }

	/** Trap managers: one cached engine and user. */
	default void fireCacheEntry(byte[] engineId, int engineBoots, int engineTime, String user, String authenticationProtocol, String authenticationPassword, String encryptionAlgorithm, String encryptionPassword) { }

	default void fireCheckEngine(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String remoteAddress, int remotePort, boolean isNew, boolean[] accept) { }

	// Managers
	default void fireResponse(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription) { }

	/**
	 * SnmpEngine fires this for a REPORT answer, with errorDescription set to the report's name.
	 * It then throws "Report received", so the request fails after the listener has seen the
	 * report, and neither Objects nor the error properties are updated.
	 */
	default void fireReport(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription) { }

	/**
	 * errorIndex, errorStatus and respond are arrays, so the listener can change the error fields
	 * and the respond flag, and the engine can read them back after this call returns.
	 */
	default void fireInformRequest(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) { }

	/** Managers: a trap, without the v1 agent address. */
	default void fireTrap(int requestId, int SNMPVersion, String community, String user, int securityLevel, String trapOID, long timeStamp, String sourceAddress, int sourcePort) { }

	/** Trap managers: a trap with the v1 agent address. */
	default void fireTrap(int requestId, int SNMPVersion, String community, String user, int securityLevel, String trapOID, long timeStamp, String agentAddress, String sourceAddress, int sourcePort) { }

	// Agents
	default void fireGetRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) { }

	default void fireGetNextRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) { }

	default void fireGetBulkRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int nonRepeaters, int maxRepetitions, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) { }

	default void fireSetRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) { }

	// Mibbrowser
	default void fireImportSymbols(String symbols, String moduleName) { }

	default void fireMibNode(String nodeLabel, String nodeOid, int nodeType, String nodeTypeString, int nodeSyntax, String nodeSyntaxString, int nodeAccess, String nodeIndex, String nodeParentName, String nodeDescription, String nodeModuleName, String nodeFileName) { }

	default void fireTrapNode(String trapName, int specificTrap, String trapEnterprise, String trapVariables, String trapDescription, String trapReferences, String trapModuleName, String trapFileName) { }

	// Certmgr
	default void fireCertChain(byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber, int trustStatus, int trustInfo) { }

	default void fireCertList(byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber, boolean hasPrivateKey) { }

	default void fireKeyList(String keyContainer, int keyType, String algId, int keyLen) { }

	default void fireStoreList(String certStore) { }
}
