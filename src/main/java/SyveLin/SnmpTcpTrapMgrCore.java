package SyveLin;


import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.security.UsmSecurityParameters;
import org.snmp4j.security.UsmTimeEntry;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

/**
 * The trap manager engine (Snmptrapmgr over UDP, Snmptcptrapmgr over TCP; the transport is the
 * setting "Transport"). While Active it receives v1, v2c and v3 traps (the Trap event, with the
 * agent's address) and informs (InformRequest, then the answer). v3 messages need the sender's
 * user, from addUser or on demand from GetUserPassword and GetUserSecurityLevel; CheckEngine
 * decides on the engines they come from, and the engine table holds their boots and time.
 */
public class SnmpTcpTrapMgrCore extends SnmpEngineBase {

	public SnmpTcpTrapMgrCore(SnmpComponent component, Object lock) {
		super(component, lock);
		localPort = 162;
	}

	/** Puts an engine with its boots and time into the engine table. */
	public void addEngine(byte[] engineId, int engineBoots, int engineTime) {
		if (engineId == null || engineId.length == 0)
			throw new EccRuntimeException(316, "No engine id.");
		synchronized (lock) {
			open();
			usm.getTimeTable().addEntry(new UsmTimeEntry(new OctetString(engineId), engineBoots, engineTime));
		}
	}

	public void removeEngine(byte[] engineId) {
		synchronized (lock) {
			if (usm != null && engineId != null)
				usm.removeEngineTime(new OctetString(engineId));
		}
	}

	/** A user of one engine (an empty engine id: of any engine). */
	public void addUser(String user, byte[] engineId, int authAlgorithm, String authPassword, int encAlgorithm, String encPassword) {
		addCachedUser(new CachedUser(user, engineId, authAlgorithm, authPassword, encAlgorithm, encPassword));
	}

	public void removeUser(String user, byte[] engineId) {
		removeCachedUser(user, engineId);
	}

	/** Fires CacheEntry for each user of the table, with its engine's boots and time where known. */
	public void showCache() {
		for (CachedUser u : cachedUsers()) {
			UsmTimeEntry t = usm == null || u.engineId.length == 0 ? null : usm.getTimeTable().getEntry(new OctetString(u.engineId));
			component.fireCacheEntry(u.engineId, t == null ? 0 : t.getEngineBoots(), t == null ? 0 : t.getLatestReceivedTime(),
					u.name, u.authPassword.length() == 0 ? "" : AUTH_NAMES[u.auth], u.authPassword,
					u.encPassword.length() == 0 ? "" : PRIV_NAMES[u.enc], u.encPassword);
		}
	}


	public void reset() {
		synchronized (lock) {
			resetLocal(162);
		}
	}

	/**
	 * While Active: a trap fires Trap, an inform fires InformRequest and is answered unless refused;
	 * the empty v3 Get with which a manager's discovery learns boots and time is answered.
	 */
	public <A extends Address> void processPdu(CommandResponderEvent<A> e) {
		if (active && e.getPDU() instanceof ScopedPDU && e.getPDU().getType() == PDU.GET && e.getPDU().size() == 0) {
			e.setProcessed(true);
			try {
				respond(e, (PDU)e.getPDU().clone());
			} catch (EccRuntimeException ex) {
				component.fireError(ex.getCode(), ex.getMessage());
			}
		} else
			notification(e, true);
	}

	// ---- hooks ----

	@Override
	protected void askPassword(int type, String user, byte[] engineId, String[] password, int[] algorithm) {
		component.fireGetUserPassword(type, user, engineId, password, algorithm);
	}

	/** CheckEngine decides on each v3 message of another engine; a new engine is one not in the table. */
	@Override
	protected boolean checkEngine(UsmSecurityParameters p, int level, Address from) {
		boolean isNew = usm.getTimeTable().getEntry(new OctetString(p.getAuthoritativeEngineID())) == null;
		boolean[] accept = { true };
		component.fireCheckEngine(p.getAuthoritativeEngineID(), p.getAuthoritativeEngineBoots(), p.getAuthoritativeEngineTime(),
				p.getUserName().toString(), level, host(from), port(from), isNew, accept);
		return accept[0];
	}
}
