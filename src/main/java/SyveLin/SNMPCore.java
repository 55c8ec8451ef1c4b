package SyveLin;

import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * One SNMP variable: an OID, a value as bytes and a type (the BER tag). Octet strings and opaque
 * values hold their raw octets; numbers, object ids and IP addresses hold their text ("42",
 * "1.3.6.1", "10.0.0.1"); the null and exception types hold no value. toVariableBinding and
 * fromVariableBinding are the one codec between this form and snmp4j's variables.
 */
public class SNMPCore implements Cloneable, java.io.Serializable {
	public static final int TYPE_INTEGER = 0x02;
	public static final int TYPE_OCTET_STRING = 0x04;
	public static final int TYPE_NULL = 0x05;
	public static final int TYPE_OBJECT_ID = 0x06;
	public static final int TYPE_IP_ADDRESS = 0x40;
	public static final int TYPE_COUNTER32 = 0x41;
	public static final int TYPE_GAUGE32 = 0x42;
	public static final int TYPE_TIME_TICKS = 0x43;
	public static final int TYPE_OPAQUE = 0x44;
	public static final int TYPE_NSAP = 0x45;
	public static final int TYPE_COUNTER64 = 0x46;
	public static final int TYPE_UNSIGNED_INTEGER32 = 0x47;
	public static final int TYPE_NO_SUCH_OBJECT = 0x80;
	public static final int TYPE_NO_SUCH_INSTANCE = 0x81;
	public static final int TYPE_END_OF_MIB_VIEW = 0x82;

	private static final int[] TYPES = { 0x02, 0x04, 0x05, 0x06, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x80, 0x81, 0x82 };
	private static final String[] TYPE_NAMES = { "Integer", "OctetString", "Null", "ObjectId", "IPAddress", "Counter32", "Gauge32",
			"TimeTicks", "Opaque", "NSAP", "Counter64", "UnsignedInteger32", "NoSuchObject", "NoSuchInstance", "EndOfMibView" };

	private String oid = "";
	private byte[] value = new byte[0];
	private int type = TYPE_OCTET_STRING;

	public SNMPCore() {
	}

	public SNMPCore(String oid) {
		setOid(oid);
	}

	public SNMPCore(String oid, byte[] val) {
		setOid(oid);
		setValue(val);
	}

	public SNMPCore(String oid, byte[] val, int type) {
		this(oid, val);
		setType(type);
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		if (typeIndex(type) < 0)
			throw new EccRuntimeException(201, "Invalid object type: " + type + ".");
		this.type = type;
	}

	public String getTypeString() {
		return TYPE_NAMES[typeIndex(type)];
	}

	private static int typeIndex(int type) {
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				return i;
		return -1;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public void setValue(byte[] buf, int offset, int length) {
		this.value = OidUtil.copyRange(buf, offset, length);
	}

	public Object clone() {
		return new SNMPCore(oid, value != null ? value.clone() : null, type);
	}

	/**
	 * The OID as snmp4j's OID; a leading dot is allowed. A text that is not an OID throws.
	 */
	public static OID toOID(String text) {
		if (text == null || !text.matches("\\.?[0-9]+(\\.[0-9]+)*"))
			throw new EccRuntimeException(202, "Invalid OID: " + text + ".");
		return new OID(text.startsWith(".") ? text.substring(1) : text);
	}

	/**
	 * The value as snmp4j's variable of this type. A value that the type cannot hold throws.
	 */
	public Variable toVariable() {
		String text = value == null ? "" : new String(value, StandardCharsets.UTF_8).trim();
		try {
			switch (type) {
			case TYPE_INTEGER: return new Integer32(Integer.parseInt(text));
			case TYPE_OCTET_STRING: return new OctetString(value == null ? new byte[0] : value);
			case TYPE_NULL: return new Null();
			case TYPE_OBJECT_ID: return toOID(text);
			case TYPE_IP_ADDRESS: return new IpAddress(text);
			case TYPE_COUNTER32: return new Counter32(Long.parseLong(text));
			case TYPE_GAUGE32: return new Gauge32(Long.parseLong(text));
			case TYPE_TIME_TICKS: return new TimeTicks(Long.parseLong(text));
			case TYPE_OPAQUE: return new Opaque(value == null ? new byte[0] : value);
			case TYPE_COUNTER64: return new Counter64(Long.parseUnsignedLong(text));
			case TYPE_UNSIGNED_INTEGER32: return new UnsignedInteger32(Long.parseLong(text));
			case TYPE_NO_SUCH_OBJECT: return Null.noSuchObject;
			case TYPE_NO_SUCH_INSTANCE: return Null.noSuchInstance;
			case TYPE_END_OF_MIB_VIEW: return Null.endOfMibView;
			default: throw new EccRuntimeException(201, "Unsupported object type: " + getTypeString() + ".");
			}
		} catch (IllegalArgumentException ex) {
			throw new EccRuntimeException(ex, 203, "Invalid " + getTypeString() + " value: " + text + ".");
		}
	}

	public VariableBinding toVariableBinding() {
		return new VariableBinding(toOID(oid), toVariable());
	}

	/**
	 * The core form of a received variable binding. UnsignedInteger32 shares its tag with Gauge32,
	 * so it comes back as Gauge32.
	 */
	public static SNMPCore fromVariableBinding(VariableBinding vb) {
		Variable v = vb.getVariable();
		int type = v.getSyntax();
		byte[] value;
		if (v instanceof OctetString)
			value = ((OctetString)v).getValue();
		else if (v instanceof Null)
			value = new byte[0];
		else if (v instanceof Counter64)
			value = Long.toUnsignedString(((Counter64)v).getValue()).getBytes(StandardCharsets.UTF_8);
		else if (v instanceof OID || v instanceof IpAddress)
			value = v.toString().getBytes(StandardCharsets.UTF_8);
		else
			value = Long.toString(v.toLong()).getBytes(StandardCharsets.UTF_8);
		return new SNMPCore(vb.getOid().toDottedString(), value, typeIndex(type) < 0 ? TYPE_OCTET_STRING : type);
	}
}
