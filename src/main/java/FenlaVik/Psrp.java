/*
 * Builds and reads each layer of PowerShell remoting traffic. An outgoing message is written as
 * CLIXML with prim, obj and members, wrapped in a Message with a 40-byte binary header, split by
 * fragment, and Base64-encoded into a Data packet line by Packet.toLine. An incoming line goes the
 * other way: Packet.parse, then a Defragmenter that keeps unfinished messages between calls, then
 * Message.decode, then parse or values on the CLIXML text. The only shared static state is the
 * PRIMITIVES tag table, filled once when the class loads.
 */
package FenlaVik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The PowerShell remoting protocol as it runs over an SSH subsystem: the out-of-process packets
 * (one XML element a line), the fragments that carry messages, the messages, and the CLIXML
 * objects in them. Both ends use it: Psclient's engine and the stand-in server under stubs/.
 */
public final class Psrp {
  /**
   * Written as the first little-endian int of every encoded message.
   */
  public static final int DESTINATION_CLIENT = 1;
  public static final int DESTINATION_SERVER = 2;

  /**
   * Message type codes, written as the second little-endian int of the header and read back into
   * Message.type.
   */
  public static final int SESSION_CAPABILITY = 0x00010002;
  public static final int INIT_RUNSPACEPOOL = 0x00010004;
  public static final int RUNSPACEPOOL_STATE = 0x00021005;
  public static final int CREATE_PIPELINE = 0x00021006;
  public static final int APPLICATION_PRIVATE_DATA = 0x00021009;
  public static final int PIPELINE_OUTPUT = 0x00041004;
  public static final int ERROR_RECORD = 0x00041005;
  public static final int PIPELINE_STATE = 0x00041006;

  /** RunspacePoolState.Opened and the PSInvocationState values that end a pipeline. */
  public static final int RUNSPACE_OPENED = 2;
  public static final int PIPELINE_STOPPED = 3;
  public static final int PIPELINE_COMPLETED = 4;
  public static final int PIPELINE_FAILED = 5;

  /**
   * The all-zero id that Packet.parse gives when a line has no PSGuid attribute.
   */
  public static final UUID EMPTY = new UUID(0, 0);

  /**
   * UTF-8 byte order mark that encode always writes before the CLIXML; decode accepts messages
   * with or without it.
   */
  private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

  /**
   * Only static members and nested classes, so no instances are made.
   */
  private Psrp() {
  }

  // ------------------------------------------------------------------
  // Out-of-process packets
  // ------------------------------------------------------------------

  /** One packet: Data, DataAck, Command, CommandAck, Signal, SignalAck, Close or CloseAck. */
  public static final class Packet {
    /**
     * The element name exactly as read; parse does not check it against the listed kinds.
     */
    public final String kind;
    public final UUID psGuid;
    public final byte[] data;

    public Packet(String kind, UUID psGuid, byte[] data) {
      this.kind = kind;
      this.psGuid = psGuid;
      this.data = data;
    }

    /** The packet as the line that goes on the wire. */
    public String toLine() {
      // Only Data lines carry a payload; for any other kind data is not written and the line is
      // self-closing, e.g. <Command PSGuid='...' />.
      if (kind.equals("Data"))
        return "<Data Stream='Default' PSGuid='" + psGuid + "'>" + Base64.getEncoder().encodeToString(data) + "</Data>\n";
      return "<" + kind + " PSGuid='" + psGuid + "' />\n";
    }

    /**
     * The whole line must be one element: self-closing, or with a text body and a closing tag of
     * the same name (the \1 backreference). Group 2 holds the attributes and group 3 the body,
     * which cannot contain '<'.
     */
    private static final Pattern LINE = Pattern.compile("\\s*<(\\w+)((?:\\s+\\w+\\s*=\\s*(?:'[^']*'|\"[^\"]*\"))*)\\s*(?:/>|>([^<]*)</\\1>)\\s*");
    private static final Pattern GUID = Pattern.compile("PSGuid\\s*=\\s*['\"]([^'\"]*)['\"]");

    public static Packet parse(String line) throws CoreException {
      Matcher m = LINE.matcher(line);
      if (!m.matches()) throw new CoreException(1201, "Not a remoting packet: " + line);
      Matcher g = GUID.matcher(m.group(2));
      // A PSGuid value that is not a UUID makes UUID.fromString throw IllegalArgumentException
      // rather than CoreException.
      UUID guid = g.find() ? UUID.fromString(g.group(1)) : EMPTY;
      // A self-closing line (no group 3) and an empty body both give a zero-length payload.
      byte[] data = m.group(3) != null ? Base64.getDecoder().decode(m.group(3).trim()) : new byte[0];
      return new Packet(m.group(1), guid, data);
    }
  }

  // ------------------------------------------------------------------
  // Messages and fragments
  // ------------------------------------------------------------------

  /** One message: destination, type, runspace pool id, pipeline id and its CLIXML. */
  public static final class Message {
    public final int destination;
    public final int type;
    /**
     * Runspace pool id and pipeline id, each stored as 16 bytes by putGuid.
     */
    public final UUID rpid;
    public final UUID pid;
    public final String data;

    public Message(int destination, int type, UUID rpid, UUID pid, String data) {
      this.destination = destination;
      this.type = type;
      this.rpid = rpid;
      this.pid = pid;
      this.data = data;
    }

    public byte[] encode() {
      // The header is 4 + 4 + 16 + 16 = 40 bytes; e.g. data "<Obj/>" encodes to 40 + 3 + 6 = 49
      // bytes.
      byte[] xml = data.getBytes(StandardCharsets.UTF_8);
      ByteBuffer b = ByteBuffer.allocate(40 + BOM.length + xml.length).order(ByteOrder.LITTLE_ENDIAN);
      b.putInt(destination).putInt(type);
      putGuid(b, rpid);
      putGuid(b, pid);
      b.put(BOM).put(xml);
      return b.array();
    }

    public static Message decode(byte[] bytes) throws CoreException {
      // Exactly 40 bytes is accepted and decodes to empty CLIXML text.
      if (bytes.length < 40) throw new CoreException(1202, "Remoting message too short: " + bytes.length + " bytes");
      ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
      int destination = b.getInt();
      int type = b.getInt();
      UUID rpid = getGuid(b);
      UUID pid = getGuid(b);
      int start = 40;
      if (bytes.length >= 43 && bytes[40] == BOM[0] && bytes[41] == BOM[1] && bytes[42] == BOM[2]) start = 43;
      return new Message(destination, type, rpid, pid, new String(bytes, start, bytes.length - start, StandardCharsets.UTF_8));
    }

    /** GUIDs go in the order of .NET's Guid.ToByteArray: the first three fields little-endian. */
    private static void putGuid(ByteBuffer b, UUID g) {
      // The high 64 bits are split into 32, 16 and 16 bits, each written little-endian; the low 64
      // bits go big-endian. For 00112233-4455-6677-8899-aabbccddeeff the bytes are 33 22 11 00 55
      // 44 77 66 88 99 aa bb cc dd ee ff.
      long hi = g.getMostSignificantBits();
      b.putInt((int) (hi >>> 32)).putShort((short) (hi >>> 16)).putShort((short) hi);
      // The order is switched back so that later puts on the same buffer stay little-endian.
      b.order(ByteOrder.BIG_ENDIAN).putLong(g.getLeastSignificantBits()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static UUID getGuid(ByteBuffer b) {
      // Masking stops sign extension, so a first field of 0xFFFFFFFF does not overwrite the upper
      // bits.
      long a = b.getInt() & 0xFFFFFFFFL;
      long c = b.getShort() & 0xFFFFL;
      long d = b.getShort() & 0xFFFFL;
      long lo = b.order(ByteOrder.BIG_ENDIAN).getLong();
      // Restored so that the second getGuid call and later reads stay little-endian.
      b.order(ByteOrder.LITTLE_ENDIAN);
      return new UUID((a << 32) | (c << 16) | d, lo);
    }
  }

  /** Largest blob that one fragment carries. */
  public static final int MAX_BLOB = 32768;

  /** Splits a message into fragments of the given object id: start flag on the first, end on the last. */
  public static byte[] fragment(long objectId, Message message) {
    byte[] blob = message.encode();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    long fragmentId = 0;
    int pos = 0;
    do {
      // For a 70000-byte blob this gives fragments of 32768, 32768 and 4464 bytes, with ids 0, 1,
      // 2 and flags 1, 0, 2. A blob that fits in one fragment gets flags 3.
      int n = Math.min(MAX_BLOB, blob.length - pos);
      // 21-byte header in ByteBuffer's default big-endian order: object id, fragment id, flags
      // byte, blob length.
      ByteBuffer h = ByteBuffer.allocate(21);
      h.putLong(objectId).putLong(fragmentId++);
      h.put((byte) ((pos == 0 ? 1 : 0) | (pos + n == blob.length ? 2 : 0)));
      h.putInt(n);
      out.write(h.array(), 0, 21);
      out.write(blob, pos, n);
      pos += n;
    } while (pos < blob.length);
    return out.toByteArray();
  }

  /** Gathers fragments, which may come split over many Data packets, into whole messages. */
  public static final class Defragmenter {
    /**
     * Partial messages keyed by object id; they survive between add calls, so one Defragmenter
     * must serve the whole stream.
     */
    private final Map<Long, ByteArrayOutputStream> partial = new HashMap<>();

    public List<Message> add(byte[] data) throws CoreException {
      List<Message> ret = new ArrayList<>();
      ByteBuffer b = ByteBuffer.wrap(data);
      while (b.remaining() > 0) {
        // Each fragment, header and blob, must lie whole within one call's data; only a message's
        // fragments may spread over several calls.
        if (b.remaining() < 21) throw new CoreException(1203, "Truncated fragment header");
        long objectId = b.getLong();
        // The fragment id is skipped: blobs are joined in arrival order without checking it.
        b.getLong();
        int flags = b.get();
        int length = b.getInt();
        if (length < 0 || length > b.remaining()) throw new CoreException(1203, "Truncated fragment");
        // A start flag opens a fresh buffer, dropping any unfinished message under the same object
        // id.
        if ((flags & 1) != 0) partial.put(objectId, new ByteArrayOutputStream());
        ByteArrayOutputStream o = partial.get(objectId);
        if (o == null) throw new CoreException(1204, "Fragment of object " + objectId + " without its start");
        o.write(data, b.position(), length);
        b.position(b.position() + length);
        // An end flag decodes and removes the buffer, so a fragment flagged 3 yields a message by
        // itself.
        if ((flags & 2) != 0) ret.add(Message.decode(partial.remove(objectId).toByteArray()));
      }
      return ret;
    }
  }

  // ------------------------------------------------------------------
  // CLIXML
  // ------------------------------------------------------------------

  /** A deserialized object: its type names, its text value and its properties (as text). */
  public static final class PSObject {
    public final List<String> typeNames = new ArrayList<>();
    public String value = "";
    public final Map<String, PSPropertyImpl> properties = new LinkedHashMap<>();

    public String getBaseType() {
      return typeNames.isEmpty() ? "" : typeNames.get(0);
    }
  }

  /**
   * Maps CLIXML primitive tags to their .NET type names; toObject uses it to recognise value
   * elements.
   */
  private static final Map<String, String> PRIMITIVES = new HashMap<>();

  static {
    String[] p = {"S", "System.String", "B", "System.Boolean", "I32", "System.Int32", "I64", "System.Int64", "U32", "System.UInt32",
        "U64", "System.UInt64", "I16", "System.Int16", "U16", "System.UInt16", "By", "System.Byte", "SB", "System.SByte",
        "Db", "System.Double", "Sg", "System.Single", "D", "System.Decimal", "DT", "System.DateTime", "TS", "System.TimeSpan",
        "G", "System.Guid", "C", "System.Char", "URI", "System.Uri", "Version", "System.Version", "BA", "System.Byte[]",
        "XD", "System.Xml.XmlDocument", "SBK", "System.Management.Automation.ScriptBlock", "SS", "System.Security.SecureString"};
    for (int i = 0; i < p.length; i += 2) PRIMITIVES.put(p[i], p[i + 1]);
  }

  /** Reads one CLIXML value (an Obj or a primitive) into a PSObject. */
  public static PSObject parse(String xml) throws CoreException {
    // A fresh type-reference map per call, so a TNRef only resolves against a TN earlier in the
    // same document.
    return toObject(parseXml(xml), new HashMap<>());
  }

  private static Element parseXml(String xml) throws CoreException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // DOCTYPE declarations are refused, so the parser does no entity expansion.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    } catch (Exception e) {
      // Any parser or configuration failure is wrapped under code 1205.
      throw new CoreException(e, 1205, "Bad CLIXML: " + e.getMessage());
    }
  }

  private static PSObject toObject(Element e, Map<String, List<String>> typeRefs) {
    PSObject o = new PSObject();
    String primitive = PRIMITIVES.get(e.getTagName());
    if (primitive != null) {
      o.typeNames.add(primitive);
      o.value = unescape(e.getTextContent());
      return o;
    }
    // Nil yields an object with no type names and an empty value.
    if (e.getTagName().equals("Nil")) return o;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element c = (Element) n;
      switch (c.getTagName()) {
        case "TN":
          for (Node t = c.getFirstChild(); t != null; t = t.getNextSibling()) {
            if (t instanceof Element) o.typeNames.add(t.getTextContent());
          }
          // Stores a copy of the names gathered so far under the TN's RefId for later TNRef
          // elements.
          typeRefs.put(c.getAttribute("RefId"), new ArrayList<>(o.typeNames));
          break;
        case "TNRef":
          List<String> names = typeRefs.get(c.getAttribute("RefId"));
          // A TNRef whose RefId has not been seen adds nothing.
          if (names != null) o.typeNames.addAll(names);
          break;
        case "ToString":
          o.value = unescape(c.getTextContent());
          break;
        case "Props":
        case "MS":
          for (Node p = c.getFirstChild(); p != null; p = p.getNextSibling()) {
            if (!(p instanceof Element)) continue;
            // Each property is parsed recursively, but only its base type and text are kept, so
            // nested properties are lost. A repeated name replaces the earlier value but keeps its
            // first position in the LinkedHashMap.
            String name = unescape(((Element) p).getAttribute("N"));
            PSObject v = toObject((Element) p, typeRefs);
            o.properties.put(name, new PSPropertyImpl(name, v.getBaseType(), v.value));
          }
          break;
        default:
          // The first primitive child fills the value only while it is still empty, e.g.
          // <Obj><I32>5</I32></Obj> gives "5" with no type names; a ToString element still
          // overwrites it.
          if (PRIMITIVES.containsKey(c.getTagName()) && o.value.length() == 0) o.value = unescape(c.getTextContent());
      }
    }
    return o;
  }

  /** The texts of every element named name (its N attribute) in a CLIXML document, in order. */
  public static List<String> values(String xml, String name) throws CoreException {
    List<String> ret = new ArrayList<>();
    Element root = parseXml(xml);
    // Descendants in document order, not including the root; getTextContent also gathers the text
    // of nested elements.
    org.w3c.dom.NodeList all = root.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      if (name.equals(e.getAttribute("N"))) ret.add(unescape(e.getTextContent()));
    }
    return ret;
  }

  /** The text of a CLIXML string: XML-escaped, with control characters and "_x" written as _xHHHH_. */
  public static String escape(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // An underscore before 'x' is written as _x005F_, so unescape restores it and leaves the
      // 'x'. For example "a_x1" becomes "a_x005F_x1".
      if (c == '_' && i + 1 < s.length() && s.charAt(i + 1) == 'x') b.append("_x005F_");
      else if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c == 0xFFFE || c == 0xFFFF) b.append(String.format("_x%04X_", (int) c));
      else if (c == '<') b.append("&lt;");
      else if (c == '>') b.append("&gt;");
      else if (c == '&') b.append("&amp;");
      else if (c == '"') b.append("&quot;");
      else if (c == '\'') b.append("&apos;");
      else b.append(c);
    }
    return b.toString();
  }

  private static final Pattern CODE = Pattern.compile("_x([0-9A-Fa-f]{4})_");

  public static String unescape(String s) {
    Matcher m = CODE.matcher(s);
    StringBuilder b = new StringBuilder();
    while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
    m.appendTail(b);
    return b.toString();
  }

  /** A primitive CLIXML element, e.g. prim("S", "Name", "a.txt"); name may be null. */
  public static String prim(String tag, String name, Object value) {
    // The name and the value are both escaped; a null value is written as the text "null" by
    // String.valueOf.
    return "<" + tag + (name != null ? " N=\"" + escape(name) + "\"" : "") + ">" + escape(String.valueOf(value)) + "</" + tag + ">";
  }

  /** An object with type names, a text value and properties (already serialized elements). */
  public static String obj(String name, int refId, String[] typeNames, String toString, String props) {
    StringBuilder b = new StringBuilder("<Obj");
    if (name != null) b.append(" N=\"").append(escape(name)).append('"');
    b.append(" RefId=\"").append(refId).append("\">");
    if (typeNames != null) {
      // TN reuses the Obj's RefId, which is the key toObject stores the names under for TNRef
      // lookups.
      b.append("<TN RefId=\"").append(refId).append("\">");
      for (String t : typeNames) b.append("<T>").append(escape(t)).append("</T>");
      b.append("</TN>");
    }
    if (toString != null) b.append("<ToString>").append(escape(toString)).append("</ToString>");
    // props is inserted as it is, so it must already be serialized, escaped elements, e.g. built
    // with prim.
    if (props != null) b.append("<Props>").append(props).append("</Props>");
    return b.append("</Obj>").toString();
  }

  /** An object holding only the given extended members: the shape of the control messages. */
  public static String members(String members) {
    // RefId is always 0; the members go under MS, which toObject reads like Props.
    return "<Obj RefId=\"0\"><MS>" + members + "</MS></Obj>";
  }

  /** The SESSION_CAPABILITY that both ends send first. */
  public static String sessionCapability() {
    // Each version is a named Version element, so a receiver can read it with values(xml,
    // "protocolversion").
    return members("<Version N=\"protocolversion\">2.3</Version><Version N=\"PSVersion\">2.0</Version>"
        + "<Version N=\"SerializationVersion\">1.1.0.1</Version>");
  }
}
