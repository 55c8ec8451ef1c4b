package FenlaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Fixed byte sequences of the remoting protocol, laid out by hand from its specification
 * (fragment header big-endian, message header little-endian, GUIDs in .NET byte order), decode as
 * expected; and what the codec writes reads back the same.
 */
class PsrpTest {
  private static final String CAPABILITY = "<Obj RefId=\"0\"><MS><Version N=\"protocolversion\">2.3</Version>"
      + "<Version N=\"PSVersion\">2.0</Version><Version N=\"SerializationVersion\">1.1.0.1</Version></MS></Obj>";

  private static byte[] cat(byte[]... parts) {
    int n = 0;
    for (byte[] p : parts) n += p.length;
    byte[] ret = new byte[n];
    n = 0;
    for (byte[] p : parts) {
      System.arraycopy(p, 0, ret, n, p.length);
      n += p.length;
    }
    return ret;
  }

  @Test
  void fixedBytesDecode() throws Exception {
    HexFormat hex = HexFormat.of();
    byte[] xml = CAPABILITY.getBytes(StandardCharsets.UTF_8);
    byte[] message = cat(hex.parseHex("02000000" + "02000100"
        + "f2a7c3d54e1b8c4a9f6d2e7b5a3c1d0f" + "00000000000000000000000000000000" + "efbbbf"), xml);
    byte[] fragment = cat(hex.parseHex("0000000000000001" + "0000000000000000" + "03"),
        hex.parseHex(String.format("%08x", message.length)), message);
    Psrp.Packet p = Psrp.Packet.parse("<Data Stream='Default' PSGuid='00000000-0000-0000-0000-000000000000'>"
        + Base64.getEncoder().encodeToString(fragment) + "</Data>");
    assertEquals("Data", p.kind);
    assertEquals(Psrp.EMPTY, p.psGuid);

    List<Psrp.Message> messages = new Psrp.Defragmenter().add(p.data);
    assertEquals(1, messages.size());
    Psrp.Message m = messages.get(0);
    assertEquals(Psrp.DESTINATION_SERVER, m.destination);
    assertEquals(Psrp.SESSION_CAPABILITY, m.type);
    assertEquals(UUID.fromString("d5c3a7f2-1b4e-4a8c-9f6d-2e7b5a3c1d0f"), m.rpid);
    assertEquals(Psrp.EMPTY, m.pid);
    assertEquals(CAPABILITY, m.data);
    assertEquals("2.3", Psrp.parse(m.data).properties.get("protocolversion").getValue());

    // Written back, the message and its fragment are the same bytes.
    assertArrayEquals(message, m.encode());
    assertArrayEquals(fragment, Psrp.fragment(1, m));

    Psrp.Packet ack = Psrp.Packet.parse("<CommandAck PSGuid='d5c3a7f2-1b4e-4a8c-9f6d-2e7b5a3c1d0f' />");
    assertEquals("CommandAck", ack.kind);
    assertEquals("<CommandAck PSGuid='d5c3a7f2-1b4e-4a8c-9f6d-2e7b5a3c1d0f' />\n", ack.toLine());
  }

  @Test
  void largeMessageIsSplitAndJoined() throws Exception {
    char[] big = new char[Psrp.MAX_BLOB + 100];
    Arrays.fill(big, 'a');
    Psrp.Message m = new Psrp.Message(Psrp.DESTINATION_CLIENT, Psrp.PIPELINE_OUTPUT, UUID.randomUUID(), UUID.randomUUID(),
        Psrp.prim("S", null, new String(big)));
    byte[] bytes = Psrp.fragment(7, m);
    // Two fragments: start flag on the first, end flag on the second, which may come in another packet.
    assertEquals(1, bytes[16]);
    Psrp.Defragmenter d = new Psrp.Defragmenter();
    int first = 21 + Psrp.MAX_BLOB;
    assertTrue(d.add(Arrays.copyOf(bytes, first)).isEmpty());
    List<Psrp.Message> got = d.add(Arrays.copyOfRange(bytes, first, bytes.length));
    assertEquals(2, bytes[first + 16]);
    assertEquals(new String(big), Psrp.parse(got.get(0).data).value);
    assertEquals(m.pid, got.get(0).pid);

    assertThrows(CoreException.class, () -> new Psrp.Defragmenter().add(Arrays.copyOfRange(bytes, first, bytes.length)));
    assertThrows(CoreException.class, () -> Psrp.Packet.parse("not a packet"));
  }

  @Test
  void clixmlObjectsResolveTypeReferencesAndEscapes() throws Exception {
    String xml = "<Obj RefId=\"0\"><TN RefId=\"0\"><T>System.IO.FileInfo</T><T>System.Object</T></TN><ToString>a_x000A_b</ToString>"
        + "<Props><S N=\"Name\">a&amp;b</S><I64 N=\"Length\">5</I64><Obj N=\"Inner\" RefId=\"1\"><TNRef RefId=\"0\" />"
        + "<ToString>inner</ToString></Obj><Nil N=\"Nothing\" /></Props></Obj>";
    Psrp.PSObject o = Psrp.parse(xml);
    assertEquals("System.IO.FileInfo", o.getBaseType());
    assertEquals("a\nb", o.value);
    assertEquals("a&b", o.properties.get("Name").getValue());
    assertEquals("5", o.properties.get("Length").getValue());
    assertEquals("System.Int64", o.properties.get("Length").getType());
    assertEquals("inner", o.properties.get("Inner").getValue());
    assertEquals("", o.properties.get("Nothing").getValue());

    String odd = "x_y\u0001<z>";
    assertEquals(odd, Psrp.parse(Psrp.prim("S", null, odd)).value);
    assertEquals("System.Int32", Psrp.parse(Psrp.prim("I32", null, 1)).getBaseType());
  }
}
