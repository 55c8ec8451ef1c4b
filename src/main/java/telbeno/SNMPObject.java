/*
 * Wraps an SNMPCore that holds an object's OID, value bytes and type, and passes each getter and
 * setter through to it. Byte arrays given to the constructors and to setValue(byte[]) are cloned
 * before the core sees them. An EccRuntimeException from a core setter is rethrown as
 * TelbeNoException. Package code reaches the core through getCore and the core-taking constructor,
 * which the list class uses to store and rebuild elements.
 */
package telbeno;

import SyveLin.EccRuntimeException;
import SyveLin.SNMPCore;

public class SNMPObject implements Cloneable {
	// Various type constants
 public static final int otInteger = 0x02;
 public static final int otOctetString = 0x04;
 public static final int otNull = 0x05;
 public static final int otObjectId = 0x06;
 public static final int otIPAddress = 0x40;
 public static final int otCounter32 = 0x41;
 public static final int otGauge32 = 0x42;
 public static final int otTimeTicks = 0x43;
 public static final int otOpaque = 0x44;
 public static final int otNSAP = 0x45;
 public static final int otCounter64 = 0x46;
 public static final int otUnsignedInteger32 = 0x47;
 public static final int otNoSuchObject = 0x80;
 public static final int otNoSuchInstance = 0x81;
 public static final int otEndOfMibView = 0x82;

	private SNMPCore core = null;

	// Constructors
	public SNMPObject() {
		core = new SNMPCore();
	}
	public SNMPObject(String oid) {
		core = new SNMPCore(oid);
	}
	public SNMPObject(String oid, byte[] val) {
		core = new SNMPCore(oid, val!=null ? val.clone() : null);
	}
	public SNMPObject(String oid, byte[] val, int type) {
		core = new SNMPCore(oid, val!=null ? val.clone() : null, type);
	}
	
	/**
	 * Adopts the given core as it is, with no copy, so the caller and the new object share it;
	 * clone uses this to wrap a fresh copy.
	 */
	SNMPObject(SNMPCore core) {
		this.core = core;
	}
	
	SNMPCore getCore() {
		return core;
	}
	
	// Getters/setters
	
	public int getObjectType() {
		return core.getType();
	}
	
	public void setObjectType(int v) throws TelbeNoException {
		try {
    core.setType(v);
		} catch (EccRuntimeException ex) {
			throw new TelbeNoException(ex);
		}
	}
	
	public String getOid() {
		return core.getOid();
	}
	
	public void setOid(String v) throws TelbeNoException {
		try {
    core.setOid(v);
		} catch (EccRuntimeException ex) {
			throw new TelbeNoException(ex);
		}
	}
	
	public String getTypeString() {
		return core.getTypeString();
	}
	
	public byte[] getValue() {
		return core.getValue();
	}
	
	public void setValue(byte[] v) throws TelbeNoException {
		try {
    core.setValue(v!=null ? v.clone() : null);
		} catch (EccRuntimeException ex) {
			throw new TelbeNoException(ex);
		}
	}
	
	/**
	 * Hands buf, offset and length straight to the core with no local clone, unlike
	 * setValue(byte[]).
	 */
	public void setValue(byte[] buf, int offset, int length) throws TelbeNoException {
		try {
    core.setValue(buf, offset, length);
		} catch (EccRuntimeException ex) {
			throw new TelbeNoException(ex);
		}
	}
	
	public void setValue(String v) throws TelbeNoException {
		try {
    // Encoded as UTF-8, as the core reads text values; null passes through as in the other setters.
    core.setValue(v != null ? v.getBytes(java.nio.charset.StandardCharsets.UTF_8) : null);
		} catch (EccRuntimeException ex) {
			throw new TelbeNoException(ex);
		}
	}
	
	// Overrides
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clones the core and wraps the copy, so the clone does not share its core with this
		// object.
		return new SNMPObject((SNMPCore)core.clone());
	}
	
}
