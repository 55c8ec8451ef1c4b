package FenlaVik;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * The typed fields of an SSH packet payload, as the engines' getSSHParam, getSSHParamBytes and
 * setSSHParam read and write them. A field list names the types of the payload's fields from the
 * first up to the one wanted, separated by commas: s (string), sb (string of bytes), m (mpint),
 * i (uint32), l (uint64), b (byte), f (boolean). Text is given as is for s, in hex for sb and m,
 * in decimal for the numbers and as true/false for f. Writing appends one field to the payload.
 */
public final class SSHPacketFields {
  public static final int ERR_PACKET = 1110;

  private SSHPacketFields() {
  }

  public static String get(byte[] packet, String field) throws CoreException {
    Object v = read(packet, field);
    if (v instanceof String) return (String) v;
    if (v instanceof byte[]) return HexFormat.of().formatHex((byte[]) v);
    return String.valueOf(v);
  }

  /** The raw bytes of a field (numbers big-endian). */
  public static byte[] getBytes(byte[] packet, String field) throws CoreException {
    Object v = read(packet, field);
    if (v instanceof String) return ((String) v).getBytes(StandardCharsets.UTF_8);
    if (v instanceof byte[]) return (byte[]) v;
    if (v instanceof Boolean) return new byte[] {(byte) ((Boolean) v ? 1 : 0)};
    ByteArrayBuffer b = new ByteArrayBuffer();
    if (v instanceof Byte) b.putByte((Byte) v);
    else if (field.trim().endsWith("l")) b.putLong((Long) v);
    else b.putUInt((Long) v);
    return b.getCompactData();
  }

  private static Object read(byte[] packet, String field) throws CoreException {
    try {
      Buffer b = new ByteArrayBuffer(packet);
      Object v = null;
      for (String t : field.split(",")) {
        switch (t.trim()) {
          case "s": v = b.getString(); break;
          case "sb": v = b.getBytes(); break;
          case "m": v = b.getMPIntAsBytes(); break;
          case "i": v = b.getUInt(); break;
          case "l": v = b.getLong(); break;
          case "b": v = b.getByte(); break;
          case "f": v = b.getBoolean(); break;
          default: throw new CoreException(ERR_PACKET, "Invalid field type: " + t);
        }
      }
      return v;
    } catch (RuntimeException e) {
      throw new CoreException(e, ERR_PACKET, "Cannot read field " + field + ": " + e.getMessage());
    }
  }

  /** Appends one field to a packet payload (null starts a new one); sb and m take hex. */
  public static byte[] set(byte[] packet, String type, String value) throws CoreException {
    try {
      ByteArrayBuffer b = new ByteArrayBuffer();
      if (packet != null) b.putRawBytes(packet);
      switch (type.trim()) {
        case "s": b.putString(value); break;
        case "sb": b.putBytes(HexFormat.of().parseHex(value)); break;
        case "m": b.putMPInt(new BigInteger(value, 16)); break;
        case "i": b.putUInt(Long.parseLong(value)); break;
        case "l": b.putLong(Long.parseLong(value)); break;
        case "b": b.putByte((byte) Integer.parseInt(value)); break;
        case "f": b.putBoolean(Boolean.parseBoolean(value)); break;
        default: throw new CoreException(ERR_PACKET, "Invalid field type: " + type);
      }
      return b.getCompactData();
    } catch (RuntimeException e) {
      throw new CoreException(e, ERR_PACKET, "Invalid value for a field of type " + type + ": " + value);
    }
  }
}
