/*
 * Converts a payload between a plain and an encoded form in one of sixteen formats chosen by
 * Format. encode and decode each read the whole input (stream, then file, then data property),
 * transform it in memory through a switch on the format, and hand the result to write, which
 * raises Progress events and fills the data property only when neither an output stream nor a file
 * is set. The UUencode and yEnc decoders also set FileName, Mode and FileCnt, and the text formats
 * decode input strictly in the Charset setting, which config checks. The engine reads and writes
 * the caller's streams but never closes them.
 */
package PridaRix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.CodecPolicy;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.net.QuotedPrintableCodec;
import org.apache.commons.codec.net.URLCodec;

/**
 * Engine of the Netcode component. encode turns the decoded side (DecodedData, DecodedFile or
 * the input stream) into the encoded side (EncodedData, EncodedFile or the output stream) in the
 * chosen format; decode goes the other way. Base32, quoted-printable and URL encoding come from
 * the codec package, the rest from the JDK or from this file (UUencode, yEnc, UTF-7, HTML).
 * The hashes and HMAC are one-way. The text formats (JIS, HTML, UTF-8, UTF-7) read the decoded
 * side as text in the Charset setting (UTF-8 unless set).
 */
public class NetcodeEngine implements java.io.Serializable {

  /**
   * Codes 0 to 15; setFormat's range check relies on UU being the lowest and SHA256 the highest,
   * and the default branches of the encode and decode switches serve BASE64URL.
   */
  private static final int UU = 0, BASE64 = 1, QP = 2, URL = 3, JIS = 4, YENC = 5, MD5 = 6, SHA1 = 7,
      HEX = 8, HTML = 9, HMAC = 10, UTF8 = 11, UTF7 = 12, BASE32 = 13, BASE64URL = 14, SHA256 = 15;

  public boolean initializing = false;

  private NetcodeEventSink owner = null;
  private Object lock = null;
  private boolean guiAvailable = false;
  private byte[] decodedData = new byte[0];
  private byte[] encodedData = new byte[0];
  private String decodedFile = "";
  private String encodedFile = "";
  private String fileName = "";
  /**
   * Octal permission digits written into the UUencode begin line and replaced by the one a decoded
   * begin line carries.
   */
  private String mode = "0755";
  private int format = UU;
  /**
   * Percent of the output written between Progress events; 0 writes everything at once and fires
   * no event.
   */
  private int progressStep = 1;
  /**
   * Set to 1 by encode and decode, then replaced by the UUencode and yEnc decoders with the number
   * of begin lines they find.
   */
  private int fileCnt = 0;
  private boolean overwrite = false;
  /**
   * When set, these take precedence over the file and data properties; the engine never closes
   * them.
   */
  private transient InputStream inputStream = null;
  private transient OutputStream outputStream = null;
  private EngineException lastError = null;
  private EngineSettings settings = new EngineSettings();

  public NetcodeEngine(NetcodeEventSink owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isGuiDetectionEnabled() { return true; }
  public void setGuiAvailable(boolean v) { guiAvailable = v; }

  public void reportError(EngineException e) {
    lastError = e;
  }

  public byte[] getDecodedData() { return decodedData; }
  public void setDecodedData(byte[] v) throws EngineException { decodedData = v == null ? new byte[0] : v; }
  public byte[] getEncodedData() { return encodedData; }
  public void setEncodedData(byte[] v) throws EngineException { encodedData = v == null ? new byte[0] : v; }
  public String getDecodedFile() { return decodedFile; }
  public void setDecodedFile(String v) throws EngineException { decodedFile = v == null ? "" : v; }
  public String getEncodedFile() { return encodedFile; }
  public void setEncodedFile(String v) throws EngineException { encodedFile = v == null ? "" : v; }
  public String getFileName() { return fileName; }
  public void setFileName(String v) throws EngineException { fileName = v == null ? "" : v; }
  public String getMode() { return mode; }
  public void setMode(String v) throws EngineException {
    // Three or four octal digits, the same pattern uuDecode accepts in a begin line.
    if (v == null || !v.matches("[0-7]{3,4}"))
      throw new EngineException(2, "Invalid mode: " + v);
    mode = v;
  }
  public int getFormat() { return format; }
  public void setFormat(int v) throws EngineException {
    if (v < UU || v > SHA256)
      throw new EngineException(2, "Invalid format: " + v);
    format = v;
  }
  public int getProgressStep() { return progressStep; }
  public void setProgressStep(int v) throws EngineException {
    if (v < 0 || v > 100)
      throw new EngineException(2, "Invalid progress step: " + v);
    progressStep = v;
  }
  public boolean isOverwrite() { return overwrite; }
  public void setOverwrite(boolean v) throws EngineException { overwrite = v; }
  public int getFileCnt() { return fileCnt; }
  public void setInputStream(InputStream v) throws EngineException { inputStream = v; }
  public void setOutputStream(OutputStream v) throws EngineException { outputStream = v; }

  public String getCharset() {
    return settings.value("charset", "UTF-8");
  }

  /**
   * "name=value" stores a setting (Charset, HMACKey, HMACAlgorithm); "name" reads it back.
   */
  public String config(String s) throws EngineException {
    int i = s == null ? -1 : s.indexOf('=');
    // Only a "charset=" assignment is checked, and an unsupported name raises error 2 before
    // anything is stored; other settings and reads go straight to the settings store.
    if (i > 0 && s.substring(0, i).trim().equalsIgnoreCase("charset") && !Charset.isSupported(s.substring(i + 1).trim()))
      throw new EngineException(2, "Unknown charset: " + s.substring(i + 1).trim());
    return settings.config(s);
  }

  // ---------------------------------------------------------------- operations

  public void encode() throws EngineException {
    byte[] in = read(inputStream, decodedFile, decodedData);
    fileCnt = 1;
    // encode(in) runs before write, so a failing conversion writes nothing and leaves EncodedData
    // unchanged.
    write(encode(in), encodedFile, false);
  }

  public void decode() throws EngineException {
    // Hash and HMAC formats are rejected here, since the decode switch has no case for them and
    // would otherwise fall into its Base64url default.
    if (format == MD5 || format == SHA1 || format == SHA256 || format == HMAC)
      throw new EngineException(4, "A hash cannot be decoded.");
    byte[] in = read(inputStream, encodedFile, encodedData);
    // Set before the decoder runs, so the count from the UUencode and yEnc decoders replaces it.
    fileCnt = 1;
    write(decode(in), decodedFile, true);
  }

  private byte[] read(InputStream s, String file, byte[] data) throws EngineException {
    try {
      // An empty DecodedFile or EncodedFile means the data property's bytes are used.
      if (s != null)
        return s.readAllBytes();
      if (file.length() > 0) {
        try (InputStream f = new FileInputStream(file)) {
          return f.readAllBytes();
        }
      }
      return data;
    }
    catch (IOException e) {
      throw new EngineException(e, 6, "Cannot read input: " + e.getMessage());
    }
  }

  /**
   * The result goes to the output stream, else to the file, else into the data property, in
   * pieces of ProgressStep percent, each followed by a Progress event (none when it is 0).
   */
  private void write(byte[] out, String file, boolean decoded) throws EngineException {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    OutputStream o = outputStream != null ? outputStream : data;
    try {
      // The existence check comes before the file is opened, so an existing file is never
      // truncated when Overwrite is false.
      if (outputStream == null && file.length() > 0) {
        if (new File(file).exists() && !overwrite)
          throw new EngineException(5, "File exists and Overwrite is false: " + file);
        o = new FileOutputStream(file);
      }
      // Worked: 10 bytes with step 30 writes pieces ending at 3, 6, 9 and 10 bytes and fires
      // Progress 30, 60, 90 and 100; step 0 writes all 10 bytes in one piece.
      int step = progressStep == 0 ? 100 : progressStep;
      for (int p = step, off = 0;; p = Math.min(100, p + step)) {
        // The long product avoids int overflow before the division on large outputs.
        int end = (int) ((long) out.length * p / 100);
        o.write(out, off, end - off);
        off = end;
        if (progressStep > 0)
          owner.fireProgress(p);
        if (p == 100)
          break;
      }
      o.flush();
      // Closing here lets a close failure surface as a write error; the finally closes the file
      // again when writing threw first.
      if (o != data && o != outputStream)
        o.close();
    }
    catch (IOException e) {
      throw new EngineException(e, 6, "Cannot write output: " + e.getMessage());
    }
    finally {
      if (o != data && o != outputStream) {
        try {
          o.close();
        }
        catch (IOException e) {
          // the write error, if any, is already being reported
        }
      }
    }
    // Only a result kept in memory replaces DecodedData or EncodedData; a stream or file leaves
    // them untouched.
    if (o == data) {
      if (decoded)
        decodedData = data.toByteArray();
      else
        encodedData = data.toByteArray();
    }
  }

  private String text(byte[] b) throws EngineException {
    // Strict decoding makes bytes that are invalid in the Charset raise error 3 rather than become
    // replacement characters.
    return strict(Charset.forName(getCharset()), b);
  }

  private static String strict(Charset cs, byte[] b) throws EngineException {
    try {
      return cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
    }
    catch (CharacterCodingException e) {
      throw new EngineException(e, 3, "Invalid " + cs.name() + " input.");
    }
  }

  private byte[] bytes(String s) {
    // Inverse of text: decoded text goes back to bytes in the Charset setting.
    return s.getBytes(Charset.forName(getCharset()));
  }

  private byte[] encode(byte[] in) throws EngineException {
    try {
      switch (format) {
        case UU: return uuEncode(in);
        // MIME Base64 breaks its output into 76-character lines ending in CRLF.
        case BASE64: return Base64.getMimeEncoder().encode(in);
        // Strict mode, used for inputs over two bytes, makes the codec add soft line breaks; these
        // are stripped and qpLines rewraps the text by its own rule.
        case QP: return qpLines(new String(new QuotedPrintableCodec(in.length > 2).encode(in), StandardCharsets.US_ASCII).replace("=\r\n", ""));
        case URL: return new URLCodec().encode(in);
        case JIS:
          String t = text(in);
          // String.getBytes would quietly replace characters it cannot encode, so canEncode is
          // checked first to raise error 3.
          if (!Charset.forName("ISO-2022-JP").newEncoder().canEncode(t))
            throw new EngineException(3, "The input has characters that ISO-2022-JP cannot hold.");
          return t.getBytes("ISO-2022-JP");
        case YENC: return yEncode(in);
        case MD5: return hex(MessageDigest.getInstance("MD5").digest(in));
        case SHA1: return hex(MessageDigest.getInstance("SHA-1").digest(in));
        case SHA256: return hex(MessageDigest.getInstance("SHA-256").digest(in));
        case HEX: return hex(in);
        case HTML: return htmlEncode(text(in)).getBytes(StandardCharsets.US_ASCII);
        case HMAC: return hmac(in);
        case UTF8: return text(in).getBytes(StandardCharsets.UTF_8);
        case UTF7: return utf7Encode(text(in)).getBytes(StandardCharsets.US_ASCII);
        case BASE32: return new Base32().encode(in);
        default: return Base64.getUrlEncoder().withoutPadding().encode(in);
      }
    }
    catch (java.security.GeneralSecurityException | java.io.UnsupportedEncodingException e) {
      throw new EngineException(e, 2, "Cannot encode: " + e.getMessage());
    }
  }

  private byte[] decode(byte[] in) throws EngineException {
    try {
      switch (format) {
        case UU: return uuDecode(ascii(in));
        // Whitespace, MIME line breaks included, is removed first because the basic decoder
        // rejects it.
        case BASE64: return Base64.getDecoder().decode(ascii(in).replaceAll("\\s", ""));
        case QP: return QuotedPrintableCodec.decodeQuotedPrintable(in);
        case URL: return URLCodec.decodeUrl(in);
        // The ISO-2022-JP input is decoded strictly, then re-encoded in the Charset setting.
        case JIS: return bytes(strict(Charset.forName("ISO-2022-JP"), in));
        case YENC: return yDecode(in);
        // An odd length or a non-hex character raises IllegalArgumentException, reported as error
        // 3.
        case HEX: return HexFormat.of().parseHex(ascii(in).replaceAll("\\s", ""));
        case HTML: return bytes(htmlDecode(ascii(in)));
        case UTF8: return bytes(strict(StandardCharsets.UTF_8, in));
        case UTF7: return bytes(utf7Decode(ascii(in)));
        case BASE32:
          byte[] b = ascii(in).replaceAll("\\s", "").getBytes(StandardCharsets.US_ASCII);
          // No line length, the standard alphabet, '=' padding and strict policy; isInAlphabet
          // with true accepts '=', so padding passes and any other foreign character fails with
          // error 3.
          Base32 c = new Base32(0, null, false, (byte) '=', CodecPolicy.STRICT);
          if (!c.isInAlphabet(b, true))
            throw new IllegalArgumentException("not Base32");
          return c.decode(b);
        default: return Base64.getUrlDecoder().decode(ascii(in).replaceAll("\\s", ""));
      }
    }
    catch (IllegalArgumentException | DecoderException e) {
      throw new EngineException(e, 3, "Invalid encoded data: " + e.getMessage());
    }
  }

  /**
   * Encoded input of the ASCII formats must be pure 7-bit; any byte above 127 raises error 3.
   */
  private static String ascii(byte[] b) throws EngineException {
    return strict(StandardCharsets.US_ASCII, b);
  }

  /**
   * Breaks quoted-printable text into lines of at most 76 characters, each but the last ending in
   * a soft line break, without cutting an escape.
   */
  private static byte[] qpLines(String s) {
    StringBuilder sb = new StringBuilder();
    // n is 3 for an "=XX" escape and 1 otherwise, so an escape is never split across lines.
    for (int i = 0, col = 0, n; i < s.length(); i += n, col += n) {
      n = s.charAt(i) == '=' ? 3 : 1;
      // 75 leaves room for the '=' of the soft break, so no line passes 76 characters; an escape
      // starting at column 73 would end at 76 and moves to the next line.
      if (col + n > 75) {
        sb.append("=\r\n");
        col = 0;
      }
      sb.append(s, i, i + n);
    }
    return sb.toString().getBytes(StandardCharsets.US_ASCII);
  }

  private static byte[] hex(byte[] b) {
    return HexFormat.of().formatHex(b).getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * HMAC of the data with the HMACKey setting, by the HMACAlgorithm setting (SHA1 unless set).
   */
  private byte[] hmac(byte[] in) throws java.security.GeneralSecurityException, EngineException {
    String key = settings.value("hmackey", ""), alg = settings.value("hmacalgorithm", "SHA1");
    if (key.length() == 0)
      throw new EngineException(2, "HMAC needs config(\"HMACKey=...\").");
    // "SHA-256" gives HmacSHA256 and the default "SHA1" gives HmacSHA1; an unknown name raises
    // NoSuchAlgorithmException, reported as error 2.
    Mac mac = Mac.getInstance("Hmac" + alg.replace("-", "").toUpperCase());
    // The key's bytes come from the Charset setting, so the same key text can give a different MAC
    // under another charset.
    mac.init(new SecretKeySpec(bytes(key), mac.getAlgorithm()));
    return hex(mac.doFinal(in));
  }

  // ---------------------------------------------------------------- UUencode

  private static char uu(int v) {
    // Values 1 to 63 become '!' to '_'; 0 becomes a backtick instead of a space.
    return v == 0 ? '`' : (char) (v + 32);
  }

  private byte[] uuEncode(byte[] in) {
    StringBuilder sb = new StringBuilder("begin " + mode + " " + (fileName.length() > 0 ? fileName : "file") + "\r\n");
    // Each line holds up to 45 bytes, so a full line starts with 'M' (45 + 32 = 77).
    for (int off = 0; off < in.length; off += 45) {
      int n = Math.min(45, in.length - off);
      sb.append(uu(n));
      for (int i = off; i < off + n; i += 3) {
        int b0 = in[i] & 255, b1 = i + 1 < off + n ? in[i + 1] & 255 : 0, b2 = i + 2 < off + n ? in[i + 2] & 255 : 0;
        // Worked: "Cat" (67, 97, 116) gives 6-bit values 16, 54, 5, 52, written "0V%T" on a line
        // starting with '#' for length 3; a short final group is padded with zero bytes.
        sb.append(uu(b0 >> 2)).append(uu(((b0 << 4) | (b1 >> 4)) & 63)).append(uu(((b1 << 2) | (b2 >> 6)) & 63)).append(uu(b2 & 63));
      }
      sb.append("\r\n");
    }
    // The backtick line is the zero-length line that closes the data.
    return sb.append("`\r\nend\r\n").toString().getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Decodes the first file; FileName and Mode take its header's values and FileCnt counts the
   * files in the input.
   */
  private byte[] uuDecode(String in) throws EngineException {
    String[] lines = in.split("\r?\n");
    int start = -1;
    fileCnt = 0;
    for (int i = 0; i < lines.length; i++) {
      // Every begin line counts toward FileCnt, but only the first is decoded.
      if (lines[i].matches("begin [0-7]{3,4} .*")) {
        if (fileCnt++ == 0)
          start = i;
      }
    }
    if (start < 0)
      throw new EngineException(3, "No UUencode begin line.");
    // The limit of 3 keeps spaces in the name: "begin 644 a b.txt" gives mode "644" and name "a
    // b.txt".
    String[] head = lines[start].split(" ", 3);
    mode = head[1];
    fileName = head[2];
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Data runs to an "end" line or to the end of input; blank lines are skipped.
    for (int i = start + 1; i < lines.length && !lines[i].equals("end"); i++) {
      String l = lines[i];
      if (l.length() == 0)
        continue;
      // The mask turns a backtick (96) into a length of 0, the same as a space.
      int n = (l.charAt(0) - 32) & 63;
      // Each started group of 3 bytes needs 4 characters: a length of 45 needs 1 + 60 = 61
      // characters.
      if (l.length() < 1 + (n + 2) / 3 * 4)
        throw new EngineException(3, "Short UUencode line " + (i + 1) + ".");
      for (int j = 1, k = 0; k < n; j += 4) {
        int[] v = new int[4];
        for (int m = 0; m < 4; m++) {
          char c = l.charAt(j + m);
          if (c < 32 || c > 96)
            throw new EngineException(3, "Invalid UUencode character on line " + (i + 1) + ".");
          v[m] = (c - 32) & 63;
        }
        int[] b = { (v[0] << 2) | (v[1] >> 4), ((v[1] << 4) | (v[2] >> 2)) & 255, ((v[2] << 6) | v[3]) & 255 };
        // Bytes past the line's length count are zero padding and are dropped.
        for (int m = 0; m < 3 && k < n; m++, k++)
          out.write(b[m]);
      }
    }
    return out.toByteArray();
  }

  // ---------------------------------------------------------------- yEnc

  private byte[] yEncode(byte[] in) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String name = fileName.length() > 0 ? fileName : "file";
    out.writeBytes(("=ybegin line=128 size=" + in.length + " name=" + name + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    int col = 0;
    for (byte x : in) {
      // Worked: byte 214 shifts to 0, which needs escaping, so it is written as "=@" (0 + 64 =
      // 64).
      int c = (x + 42) & 255;
      // NUL, CR, LF and '=' are always escaped; tab, space and '.' only at the start of a line.
      if (c == 0 || c == '\n' || c == '\r' || c == '=' || ((c == '\t' || c == ' ' || c == '.') && col == 0)) {
        out.write('=');
        c = (c + 64) & 255;
        col++;
      }
      out.write(c);
      // A line breaks after 128 output characters, and an escape counts both of its characters.
      if (++col >= 128) {
        out.writeBytes(new byte[] { '\r', '\n' });
        col = 0;
      }
    }
    if (col > 0)
      out.writeBytes(new byte[] { '\r', '\n' });
    out.writeBytes(("=yend size=" + in.length + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    return out.toByteArray();
  }

  /**
   * Worked: in "=ybegin line=128 size=5 name=a b.txt", size gives "5", up to the next space, and
   * name gives "a b.txt", the rest of the line.
   */
  private static String yValue(String line, String key) {
    int i = line.indexOf(" " + key + "=");
    if (i < 0)
      return null;
    String v = line.substring(i + key.length() + 2);
    return key.equals("name") ? v.trim() : v.split(" ")[0].trim();
  }

  /**
   * Decodes the first file and checks its size against the header; FileName takes the header's
   * name and FileCnt counts the files in the input.
   */
  private byte[] yDecode(byte[] in) throws EngineException {
    // ISO-8859-1 maps each byte to one char, so every char below holds a raw byte value.
    String[] lines = new String(in, StandardCharsets.ISO_8859_1).split("\r?\n");
    int start = -1;
    fileCnt = 0;
    for (int i = 0; i < lines.length; i++)
      if (lines[i].startsWith("=ybegin ") && fileCnt++ == 0)
        start = i;
    if (start < 0)
      throw new EngineException(3, "No yEnc header line.");
    String size = yValue(lines[start], "size"), name = yValue(lines[start], "name");
    if (size == null || name == null)
      throw new EngineException(3, "Invalid yEnc header line.");
    fileName = name;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = start + 1;
    for (; i < lines.length && !lines[i].startsWith("=yend"); i++) {
      String l = lines[i];
      // Part headers of multi-part input carry no data and are skipped.
      if (l.startsWith("=ypart "))
        continue;
      for (int j = 0; j < l.length(); j++) {
        int c = l.charAt(j);
        if (c == '=') {
          // An '=' at the end of a line has no escaped character and raises error 3.
          if (++j >= l.length())
            throw new EngineException(3, "Invalid yEnc escape on line " + (i + 1) + ".");
          c = (l.charAt(j) - 64) & 255;
        }
        // Undoes yEncode: an escaped character is first reduced by 64, then every character by 42,
        // both modulo 256.
        out.write((c - 42) & 255);
      }
    }
    // Reaching the end of input means no "=yend" line was found.
    if (i >= lines.length)
      throw new EngineException(3, "No yEnc trailer line.");
    try {
      // The decoded byte count must match the header's size exactly.
      if (Long.parseLong(size) != out.size())
        throw new EngineException(3, "yEnc size mismatch: " + out.size() + " of " + size + " bytes.");
    }
    catch (NumberFormatException e) {
      throw new EngineException(e, 3, "Invalid yEnc size: " + size);
    }
    return out.toByteArray();
  }

  // ---------------------------------------------------------------- HTML

  private static String htmlEncode(String s) {
    StringBuilder sb = new StringBuilder();
    // Walks by code point, so a character above U+FFFF becomes one reference, such as &#128512;,
    // rather than one for each surrogate half.
    for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
      int c = s.codePointAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default:
          // Everything above '~' (126) becomes a decimal reference, so the result is pure ASCII;
          // control characters pass through unchanged.
          if (c > 126)
            sb.append("&#").append(c).append(';');
          else
            sb.appendCodePoint(c);
      }
    }
    return sb.toString();
  }

  /**
   * Names match case-sensitively, so "AMP" counts as unknown.
   */
  private static final Map<String, String> ENTITIES = Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"",
      "apos", "'", "nbsp", "\u00a0");

  private static String htmlDecode(String s) throws EngineException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // An '&' with no later ';' is copied as plain text.
      int end = c == '&' ? s.indexOf(';', i) : -1;
      if (end < 0) {
        sb.append(c);
        continue;
      }
      String name = s.substring(i + 1, end);
      // If the text between '&' and ';' is not a single name, such as "a b", the '&' stays as text
      // and scanning goes on right after it.
      if (!name.matches("#?[A-Za-z0-9]+")) {
        sb.append(c);
        continue;
      }
      try {
        // "&#x41;" and "&#65;" both give 'A'; a bad number or a value past the code point range
        // throws IllegalArgumentException, reported as error 3.
        if (name.startsWith("#x") || name.startsWith("#X"))
          sb.appendCodePoint(Integer.parseInt(name.substring(2), 16));
        else if (name.startsWith("#"))
          sb.appendCodePoint(Integer.parseInt(name.substring(1)));
        else if (ENTITIES.containsKey(name))
          sb.append(ENTITIES.get(name));
        else
          throw new EngineException(3, "Unknown HTML entity: &" + name + ";");
      }
      catch (IllegalArgumentException e) {
        throw new EngineException(e, 3, "Invalid HTML character reference: &" + name + ";");
      }
      // Continues after the ';' of the reference just replaced.
      i = end;
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- UTF-7 (RFC 2152)

  private static final String B64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  private static boolean direct(char c) {
    // Letters, digits and the listed punctuation and whitespace are written as themselves;
    // backslash, '~' and every non-ASCII character go into shifted base64 runs.
    return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
        || "'(),-./:? \t\r\n!\"#$%&*;<=>@[]^_`{|}".indexOf(c) >= 0;
  }

  private static String utf7Encode(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length();) {
      char c = s.charAt(i);
      if (c == '+') {
        // A literal '+' is written as "+-" so it cannot start a run.
        sb.append("+-");
        i++;
      }
      else if (direct(c)) {
        sb.append(c);
        i++;
      }
      else {
        // Worked: "é" (0x00E9) gives groups 000000 and 001110, then the leftover 1001 padded to
        // 100100, so the output is "+AOk-".
        int bits = 0, n = 0;
        sb.append('+');
        for (; i < s.length() && !direct(s.charAt(i)) && s.charAt(i) != '+'; i++) {
          // Only the low n bits are ever read, so bits shifted out of the int do no harm.
          bits = (bits << 16) | s.charAt(i);
          n += 16;
          for (; n >= 6; n -= 6)
            sb.append(B64.charAt((bits >> (n - 6)) & 63));
        }
        if (n > 0)
          sb.append(B64.charAt((bits << (6 - n)) & 63));
        // Each run is closed with '-', which the decoder drops.
        sb.append('-');
      }
    }
    return sb.toString();
  }

  private static String utf7Decode(String s) throws EngineException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '+') {
        sb.append(c);
        continue;
      }
      // "+-" decodes to a single '+'.
      if (i + 1 < s.length() && s.charAt(i + 1) == '-') {
        sb.append('+');
        i++;
        continue;
      }
      int bits = 0, n = 0, j = i + 1;
      for (int v; j < s.length() && (v = B64.indexOf(s.charAt(j))) >= 0; j++) {
        bits = (bits << 6) | v;
        n += 6;
        if (n >= 16) {
          // Every 16 accumulated bits yield one UTF-16 unit.
          sb.append((char) ((bits >> (n - 16)) & 0xFFFF));
          n -= 16;
        }
      }
      // A run must end with fewer than 6 leftover bits, all zero; "+AOk-" leaves 2 zero bits after
      // one character and passes.
      if (n >= 6 || (bits & ((1 << n) - 1)) != 0)
        throw new EngineException(3, "Invalid UTF-7 shifted sequence at " + i + ".");
      // A '-' that ends the run is consumed; any other character that stops it is read again on
      // the next pass.
      i = j < s.length() && s.charAt(j) == '-' ? j : j - 1;
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- lifecycle

  public void resetData() throws EngineException {
    // Drops the stream references without closing them; Mode, Format, ProgressStep, Overwrite and
    // the settings keep their values.
    decodedData = new byte[0];
    encodedData = new byte[0];
    decodedFile = encodedFile = fileName = "";
    fileCnt = 0;
    inputStream = null;
    outputStream = null;
  }

  public void reset() throws EngineException {
    // Clears the payload through resetData, then restores every option and the settings to their
    // defaults.
    resetData();
    mode = "0755";
    format = UU;
    progressStep = 1;
    overwrite = false;
    settings.clear();
  }

  public void dispose() throws EngineException {
    // Only forgets the caller's streams and leaves them open.
    inputStream = null;
    outputStream = null;
  }

}
