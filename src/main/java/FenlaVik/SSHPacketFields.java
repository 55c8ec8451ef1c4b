package FenlaVik;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * The typed fields of an SSH packet payload, as the components' getSSHParam, getSSHParamBytes and
 * setSSHParam read and write them. A field is named by its type: s (string), i (uint32),
 * l (uint64), b (byte), f (boolean), m (mpint). Reading takes a comma-separated list of types,
 * walks the fields in that order from the start of the packet and answers the last one (so "s,i"
 * is the uint32 after the first string); writing appends one field of the type to the packet.
 */
public final class SSHPacketFields {
  private SSHPacketFields() {
  }

  /** The value of the field as text: a string in UTF-8, a number in decimal, a boolean as true or false. */
  public static String get(byte[] packet, String field) throws CoreException {
    Object v = read(packet, field, false);
    return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : String.valueOf(v);
  }

  /** The bytes of the field: a string's content, otherwise the field as it is encoded. */
  public static byte[] getBytes(byte[] packet, String field) throws CoreException {
    return (byte[]) read(packet, field, true);
  }

  public static byte[] set(byte[] packet, String field, String value) throws CoreException {
    ByteArrayBuffer b = new ByteArrayBuffer();
    if (packet != null) b.putRawBytes(packet);
    try {
      switch (field.trim()) {
        case "s": b.putString(value == null ? "" : value); break;
        case "i": b.putUInt(Long.parseLong(value)); break;
        case "l": b.putLong(Long.parseUnsignedLong(value)); break;
        case "b": b.putByte((byte) Integer.parseInt(value)); break;
        case "f": b.putBoolean(Boolean.parseBoolean(value)); break;
        case "m": b.putMPInt(new BigInteger(value)); break;
        default: throw new CoreException(1020, "Unknown field type: " + field);
      }
    } catch (NumberFormatException e) {
      throw new CoreException(e, 1021, "Not a number for field " + field + ": " + value);
    }
    return b.getCompactData();
  }

  private static Object read(byte[] packet, String fields, boolean raw) throws CoreException {
    Buffer b = new ByteArrayBuffer(packet == null ? new byte[0] : packet);
    Object v = null;
    try {
      for (String field : fields.split(",")) {
        int start = b.rpos();
        switch (field.trim()) {
          case "s": v = b.getBytes(); break;
          case "i": v = b.getUInt(); break;
          case "l": v = Long.toUnsignedString(b.getLong()); break;
          case "b": v = b.getUByte(); break;
          case "f": v = b.getBoolean(); break;
          case "m": v = b.getMPInt(); break;
          default: throw new CoreException(1020, "Unknown field type: " + field);
        }
        if (raw && !(v instanceof byte[])) {
          byte[] encoded = new byte[b.rpos() - start];
          System.arraycopy(b.array(), start, encoded, 0, encoded.length);
          v = encoded;
        }
      }
    } catch (RuntimeException e) {
      throw new CoreException(e, 1022, "The packet has no field " + fields + ": " + e.getMessage());
    }
    if (v == null) throw new CoreException(1020, "No field given.");
    return v;
  }
}
