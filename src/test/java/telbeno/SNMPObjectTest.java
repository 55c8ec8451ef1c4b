package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.VariableBinding;

import SyveLin.SNMPCore;

/**
 * SNMPObject values go through the one codec (SNMPCore to and from snmp4j, and BER on the wire)
 * unchanged; SNMPObjectList is a live view of the engine's list and refuses changes when
 * read-only.
 */
class SNMPObjectTest {

	private static SNMPObject roundTrip(SNMPObject o) throws Exception {
		VariableBinding vb = o.getCore().toVariableBinding();
		BEROutputStream out = new BEROutputStream(java.nio.ByteBuffer.allocate(vb.getBERLength()));
		vb.encodeBER(out);
		VariableBinding back = new VariableBinding();
		back.decodeBER(new BERInputStream(java.nio.ByteBuffer.wrap(out.getBuffer().array())));
		return new SNMPObject(SNMPCore.fromVariableBinding(back));
	}

	@Test
	void everyTypeRoundTrips() throws Exception {
		Object[][] cases = {
				{ SNMPObject.otInteger, "-42" }, { SNMPObject.otOctetString, "caf\u00e9" }, { SNMPObject.otNull, "" },
				{ SNMPObject.otObjectId, "1.3.6.1.6.3.1.1.5.1" }, { SNMPObject.otIPAddress, "192.0.2.7" },
				{ SNMPObject.otCounter32, "4294967295" }, { SNMPObject.otGauge32, "7" }, { SNMPObject.otTimeTicks, "123456" },
				{ SNMPObject.otOpaque, "\u0001\u0002" }, { SNMPObject.otCounter64, "18446744073709551615" },
				{ SNMPObject.otNoSuchObject, "" }, { SNMPObject.otNoSuchInstance, "" }, { SNMPObject.otEndOfMibView, "" } };
		for (Object[] c : cases) {
			SNMPObject o = new SNMPObject(".1.3.6.1.2.1.1.5.0");
			o.setObjectType((Integer)c[0]);
			o.setValue((String)c[1]);
			SNMPObject back = roundTrip(o);
			assertEquals("1.3.6.1.2.1.1.5.0", back.getOid());
			assertEquals(o.getObjectType(), back.getObjectType(), o.getTypeString());
			assertEquals(c[1], new String(back.getValue(), StandardCharsets.UTF_8), o.getTypeString());
		}
		// Gauge32 and UnsignedInteger32 share one tag on the wire.
		assertEquals(SNMPObject.otGauge32, roundTrip(new SNMPObject("1.3", "9".getBytes(), SNMPObject.otUnsignedInteger32)).getObjectType());
		// Raw octets that are not text survive too.
		byte[] raw = { 0, (byte)0xff, 0x10 };
		assertArrayEquals(raw, roundTrip(new SNMPObject("1.3", raw, SNMPObject.otOctetString)).getValue());
	}

	@Test
	void badTypesAndValuesAreRefused() throws Exception {
		SNMPObject o = new SNMPObject("1.3.6", "x".getBytes(), SNMPObject.otInteger);
		assertThrows(TelbeNoException.class, () -> o.setObjectType(0x30));
		RuntimeException e = assertThrows(RuntimeException.class, () -> o.getCore().toVariableBinding());
		assertEquals(203, ((SyveLin.EccRuntimeException)e).getCode());
		o.setValue("5");
		o.setOid("1.x.2");
		assertThrows(RuntimeException.class, () -> o.getCore().toVariableBinding());
		assertThrows(TelbeNoException.class, () -> new SNMPObject("1.3", null, 0x45).setObjectType(0x99));
	}

	@Test
	void listIsLiveAndReadOnlyRefuses() throws Exception {
		List<SNMPCore> cores = new Vector<SNMPCore>();
		SNMPObjectList list = new SNMPObjectList(cores, false);
		list.add(new SNMPObject("1.3.1"));
		list.item(0).setValue("a");
		assertEquals("a", new String(cores.get(0).getValue()));
		cores.add(new SNMPCore("1.3.2"));
		assertEquals("1.3.2", list.item(1).getOid());
		// addAll inserts copies of every item, in order.
		SNMPObject x = new SNMPObject("1.3.3");
		assertTrue(list.addAll(1, Arrays.asList(x, new SNMPObject("1.3.4"), new SNMPObject("1.3.5"))));
		assertEquals(5, cores.size());
		assertEquals("1.3.5", cores.get(3).getOid());
		assertNotSame(x.getCore(), cores.get(1));
		list.remove(0);
		assertEquals("1.3.3", cores.get(0).getOid());
		// An item that cannot be cloned is added itself, at its place.
		SNMPObject fixed = new SNMPObject("1.3.6") {
			@Override
			public Object clone() throws CloneNotSupportedException {
				throw new CloneNotSupportedException();
			}
		};
		list.addAll(Arrays.asList(fixed, new SNMPObject("1.3.7")));
		assertSame(fixed.getCore(), cores.get(4));
		assertEquals("1.3.7", cores.get(5).getOid());
		list.remove(5);
		list.remove(4);

		SNMPObjectList ro = new SNMPObjectList(cores, true);
		assertEquals(4, ro.size());
		assertThrows(UnsupportedOperationException.class, () -> ro.add(new SNMPObject("1.3")));
		assertThrows(UnsupportedOperationException.class, () -> ro.set(0, new SNMPObject("1.3")));
		assertThrows(UnsupportedOperationException.class, () -> ro.remove(0));
		assertThrows(UnsupportedOperationException.class, () -> ro.addAll(Arrays.asList()));
		SNMPObjectList copy = (SNMPObjectList)ro.clone();
		copy.item(0).setOid("1.9");
		assertEquals("1.3.3", cores.get(0).getOid());
	}
}
