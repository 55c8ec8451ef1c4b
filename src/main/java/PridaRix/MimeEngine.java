/*
 * Encoding runs encodeToString, encodeToFile or encodeToStream through encode(). That method fills
 * in a missing boundary and content type, writes Content-Type and MIME-Version into the headers
 * list, and serializes the parts. Decoding runs the matching decode methods through decode(). That
 * method reads the top header block only when the headers list is empty, fires header events,
 * finds the delimiter lines and builds each part with fillPart. Both directions share boundary,
 * contentType, contentTypeAttr, headers and parts. To decode a new message after a previous one,
 * call resetData first: otherwise the old headers are reused and the whole input is treated as
 * body.
 */
package PridaRix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Engine of the Mime component. Encoding writes the parts as a multipart body into Message (or a
 * file or stream) and puts its Content-Type into the message headers; decoding reads a message
 * (the headers at its top, or those in MessageHeaders when some are set) and splits its body at
 * the boundary into parts. For the file operations Message holds the file name. A part whose type
 * is not text keeps its content as a string of one character per byte (ISO-8859-1).
 */
public class MimeEngine implements java.io.Serializable {

  public boolean initializing = false;

  private MimeComponent owner = null;
  private Object lock = null;
  private boolean designMode = false;
  private String boundary = "";
  private String contentType = "";
  private String contentTypeAttr = "";
  private byte[] message = new byte[0];
  /**
   * Message-level headers. Encoding writes into them, and decoding fills them only when they are
   * empty.
   */
  private List<HeaderData> headers = new ArrayList<HeaderData>();
  private List<MIMEPartData> parts = new ArrayList<MIMEPartData>();
  /**
   * Holds the configuration. partCharset falls back to its charset entry when a text part names
   * none.
   */
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;

  public MimeEngine(MimeComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isDesignTime() { return true; }
  public void setGuiAvailable(boolean v) { designMode = v; }

  public String getBoundary() { return boundary; }
  /**
   * These setters map null to an empty string, so the length checks in encode never meet null.
   */
  public void setBoundary(String v) throws EngineException { boundary = v == null ? "" : v; }
  public String getContentType() { return contentType; }
  public void setContentType(String v) throws EngineException { contentType = v == null ? "" : v; }
  public String getContentTypeAttr() { return contentTypeAttr; }
  public void setContentTypeAttr(String v) throws EngineException { contentTypeAttr = v == null ? "" : v; }
  public byte[] getMessage() { return message; }
  /**
   * Besides message bytes, this also carries a file name for encodeToFile and decodeFromFile.
   */
  public void setMessage(byte[] v) throws EngineException { message = v == null ? new byte[0] : v; }
  /**
   * Returns the live list, not a copy, so a caller's edits change what encode writes and what
   * decode sees.
   */
  public List getMessageHeaders() { return headers; }
  public List getParts() { return parts; }

  public String getCharset() {
    return settings.value("charset", "UTF-8");
  }

  public String getMessageHeadersString() {
    return headersText(headers);
  }

  public void setMessageHeadersString(String v) throws EngineException {
    headers.clear();
    // Lines that lack a colon are dropped by parseHeaders.
    headers.addAll(parseHeaders(v == null ? "" : v));
  }

  /**
   * "name=value" stores a setting (Charset is the one read here); "name" reads it back.
   */
  public String getConfig(String s) throws EngineException {
    return settings.config(s);
  }


  public void handleError(EngineException e) {
    lastError = e;
  }

  // ---------------------------------------------------------------- encoding

  public void encodeToString() throws EngineException {
    // Overwrites message, so any file name stored there is lost.
    message = encode();
  }

  public void encodeToFile() throws EngineException {
    // Each byte of message becomes one character of the path.
    File f = new File(new String(message, StandardCharsets.ISO_8859_1));
    try (OutputStream out = new FileOutputStream(f)) {
      out.write(encode());
    }
    catch (IOException e) {
      // Code 203 marks every read or write failure in this engine.
      throw new EngineException(e, 203, "Cannot write " + f + ": " + e.getMessage());
    }
  }

  public void encodeToStream(OutputStream out) throws EngineException {
    try {
      out.write(encode());
      // The stream is flushed but not closed; the caller still owns it.
      out.flush();
    }
    catch (IOException e) {
      throw new EngineException(e, 203, "Cannot write the stream: " + e.getMessage());
    }
  }

  /**
   * The multipart body of the parts; Content-Type (with the boundary) and MIME-Version are set in
   * the message headers.
   */
  private byte[] encode() throws EngineException {
    // Generated only when empty, and then kept, so a later encode reuses the same boundary unless
    // it is reset.
    if (boundary.length() == 0)
      boundary = "boundary-" + Long.toHexString(System.nanoTime()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
    if (contentType.length() == 0)
      contentType = "multipart/mixed";
    String ct = contentType + "; boundary=\"" + boundary + "\"";
    // contentTypeAttr is appended only when it has no boundary parameter of its own, so the header
    // never carries two. For example, with "charset=x" the result is multipart/mixed;
    // boundary="…"; charset=x.
    if (contentTypeAttr.length() > 0 && param(contentTypeAttr, "boundary") == null)
      ct += "; " + contentTypeAttr;
    // putHeader replaces an existing field in place, so encoding twice does not duplicate these
    // headers.
    putHeader(headers, "MIME-Version", "1.0");
    putHeader(headers, "Content-Type", ct);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < parts.size(); i++) {
      MIMEPartData p = parts.get(i);
      byte[] content;
      String type = p.getContentType();
      try {
        if (p.getDecodedFile().length() > 0) {
          content = Files.readAllBytes(new File(p.getDecodedFile()).toPath());
          if (type.length() == 0)
            type = "application/octet-stream";
        }
        else {
          if (type.length() == 0)
            type = "text/plain";
          // Text types are encoded with their charset parameter or the engine charset, and other
          // types one byte per character. This matches how fillPart turned bytes into a string.
          content = p.getDecodedString().getBytes(partCharset(type, p.getContentTypeAttr()));
        }
      }
      catch (IOException e) {
        throw new EngineException(e, 203, "Cannot read " + p.getDecodedFile() + ": " + e.getMessage());
      }
      String enc = p.getContentEncoding().toLowerCase();
      if (enc.length() == 0)
        enc = type.startsWith("text/") ? (ascii(content) ? "7bit" : "quoted-printable") : "base64";

      List<HeaderData> ph = new ArrayList<HeaderData>();
      String fileName = p.getFileName().length() > 0 ? p.getFileName()
          : p.getDecodedFile().length() > 0 ? new File(p.getDecodedFile()).getName() : "";
      String t = type;
      if (p.getContentTypeAttr().length() > 0)
        t += "; " + p.getContentTypeAttr();
      // A name parameter is added only when the type attributes do not already carry one.
      if (p.getName().length() > 0 && param(t, "name") == null)
        t += "; name=\"" + p.getName() + "\"";
      ph.add(new HeaderData("Content-Type", t));
      ph.add(new HeaderData("Content-Transfer-Encoding", enc));
      String disp = p.getContentDisposition();
      // A part with a file name but no disposition becomes an attachment. A filename parameter is
      // added only when the part has no disposition attributes of its own.
      if (disp.length() == 0 && fileName.length() > 0)
        disp = "attachment";
      if (disp.length() > 0) {
        if (p.getContentDispositionAttr().length() > 0)
          disp += "; " + p.getContentDispositionAttr();
        else if (fileName.length() > 0)
          disp += "; filename=\"" + fileName + "\"";
        ph.add(new HeaderData("Content-Disposition", disp));
      }
      if (p.getContentId().length() > 0)
        ph.add(new HeaderData("Content-ID", p.getContentId()));
      if (p.getContentDescription().length() > 0)
        ph.add(new HeaderData("Content-Description", p.getContentDescription()));
      // Other headers kept in the part's header text (those written above are not repeated).
      for (HeaderData h : parseHeaders(p.getHeaders()))
        if (find(ph, h.getField()) == null)
          ph.add(h);

      // A delimiter line, the part headers, then the blank line that ends them (headersText adds
      // no trailing blank line).
      write(out, "--" + boundary + "\r\n" + headersText(ph) + "\r\n");
      byte[] body;
      if (enc.equals("base64"))
        body = Base64.getMimeEncoder(76, new byte[] {'\r', '\n'}).encode(content);
      else if (enc.equals("quoted-printable"))
        body = encodeQP(content);
      else
        body = content;
      out.write(body, 0, body.length);
      write(out, "\r\n");
      // Integer percent after each part: with 3 parts the values are 33, 66 and 100. The division
      // happens only inside the loop, so zero parts never divides by zero.
      owner.fireProgress((i + 1) * 100 / parts.size());
    }
    // With no parts, the body is only this closing delimiter line.
    write(out, "--" + boundary + "--\r\n");
    return out.toByteArray();
  }

  // ---------------------------------------------------------------- decoding

  public void decodeFromString() throws EngineException {
    decode(message);
  }

  public void decodeFromFile() throws EngineException {
    File f = new File(new String(message, StandardCharsets.ISO_8859_1));
    try {
      decode(Files.readAllBytes(f.toPath()));
    }
    catch (IOException e) {
      throw new EngineException(e, 203, "Cannot read " + f + ": " + e.getMessage());
    }
  }

  public void decodeFromStream(InputStream in) throws EngineException {
    try {
      // Reads to the end of the stream but does not close it.
      decode(in.readAllBytes());
    }
    catch (IOException e) {
      throw new EngineException(e, 203, "Cannot read the stream: " + e.getMessage());
    }
  }

  private void decode(byte[] data) throws EngineException {
    int bodyStart = 0;
    if (headers.isEmpty()) {
      // bodyStart stays 0 when headers were set beforehand, so the entire input is then the body.
      bodyStart = headerEnd(data, 0);
      headers.addAll(parseHeaders(new String(data, 0, bodyStart, StandardCharsets.ISO_8859_1)));
    }
    for (HeaderData h : headers)
      owner.fireHeader(-1, h.getField(), h.getValue().getBytes(StandardCharsets.ISO_8859_1));
    String ct = find(headers, "Content-Type");
    if (ct == null)
      ct = "text/plain";
    int semi = ct.indexOf(';');
    contentType = (semi < 0 ? ct : ct.substring(0, semi)).trim();
    contentTypeAttr = semi < 0 ? "" : ct.substring(semi + 1).trim();
    // Earlier parts are discarded even if decoding fails later.
    parts.clear();
    if (!contentType.toLowerCase().startsWith("multipart/")) {
      // A single part message: the whole body is one part.
      MIMEPartData p = new MIMEPartData();
      fillPart(p, headers, data, bodyStart, data.length);
      parts.add(p);
      owner.fireProgress(100);
      return;
    }
    // A boundary parameter in Content-Type overrides the stored one; without it, the stored
    // boundary is used.
    String b = param(ct, "boundary");
    if (b != null)
      boundary = b;
    if (boundary.length() == 0)
      throw new EngineException(201, "No boundary given for the multipart message.");

    // Offsets of the delimiter lines: each part lies between the end of one and the start of the next.
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    // Each entry holds the offset where a delimiter line starts and the offset where the following
    // line starts.
    List<int[]> found = new ArrayList<int[]>();
    boolean closed = false;
    int pos = bodyStart;
    // Only line starts are tested. The scan stops after the closing delimiter, so any epilogue is
    // ignored.
    while (pos < data.length && !closed) {
      int eol = lineEnd(data, pos);
      if (startsWith(data, pos, delim)) {
        int after = pos + delim.length;
        // The delimiter is closing when the two bytes right after it are "--".
        closed = after + 1 < data.length && data[after] == '-' && data[after + 1] == '-';
        found.add(new int[] {pos, next(data, eol)});
      }
      pos = next(data, eol);
    }
    if (found.isEmpty())
      throw new EngineException(202, "The boundary \"" + boundary + "\" is not found in the message.");
    if (!closed)
      throw new EngineException(202, "The closing boundary \"" + boundary + "--\" is missing.");
    // The text before the first delimiter (the preamble) is skipped. For example, with two opening
    // delimiters and one closing delimiter, count is 2.
    int count = found.size() - 1;
    for (int i = 0; i < count; i++) {
      int start = found.get(i)[1];
      int end = found.get(i + 1)[0];
      // The line break before a delimiter belongs to the delimiter.
      if (end > start && data[end - 1] == '\n')
        end--;
      // After the LF is removed, a preceding CR is removed too. For example, "text\r\n--b" ends
      // the part right after "text".
      if (end > start && data[end - 1] == '\r')
        end--;
      int hEnd = headerEnd(data, start);
      // If the part has no blank line, headerEnd can run past this part. Clamping then treats the
      // whole part as headers with empty content.
      if (hEnd > end)
        hEnd = end;
      String block = new String(data, start, hEnd - start, StandardCharsets.ISO_8859_1);
      List<HeaderData> ph = parseHeaders(block);
      for (HeaderData h : ph)
        owner.fireHeader(i, h.getField(), h.getValue().getBytes(StandardCharsets.ISO_8859_1));
      MIMEPartData p = new MIMEPartData();
      p.setHeaders(block.trim());
      fillPart(p, ph, data, hEnd, end);
      parts.add(p);
      owner.fireProgress((i + 1) * 100 / count);
    }
  }

  private void fillPart(MIMEPartData p, List<HeaderData> ph, byte[] data, int from, int to) throws EngineException {
    String ct = find(ph, "Content-Type");
    if (ct == null)
      ct = "text/plain";
    int semi = ct.indexOf(';');
    p.setContentType((semi < 0 ? ct : ct.substring(0, semi)).trim());
    p.setContentTypeAttr(semi < 0 ? "" : ct.substring(semi + 1).trim());
    String n = param(ct, "name");
    p.setName(n == null ? "" : n);
    String disp = find(ph, "Content-Disposition");
    if (disp != null) {
      semi = disp.indexOf(';');
      p.setContentDisposition((semi < 0 ? disp : disp.substring(0, semi)).trim());
      p.setContentDispositionAttr(semi < 0 ? "" : disp.substring(semi + 1).trim());
      String fn = param(disp, "filename");
      // The name is the fallback file name only when a Content-Disposition exists; without one,
      // fileName stays empty.
      p.setFileName(fn == null ? p.getName() : fn);
    }
    String enc = find(ph, "Content-Transfer-Encoding");
    p.setContentEncoding(enc == null ? "" : enc.trim());
    String id = find(ph, "Content-ID");
    p.setContentId(id == null ? "" : id);
    String desc = find(ph, "Content-Description");
    p.setContentDescription(desc == null ? "" : desc);
    // Math.max keeps the length non-negative.
    byte[] raw = new byte[Math.max(0, to - from)];
    System.arraycopy(data, from, raw, 0, raw.length);
    byte[] content;
    String e = p.getContentEncoding().toLowerCase();
    // Java's MIME decoder skips line breaks and other characters outside the base64 alphabet.
    if (e.equals("base64"))
      content = Base64.getMimeDecoder().decode(raw);
    else if (e.equals("quoted-printable"))
      content = decodeQP(raw);
    else
      content = raw;
    p.setSize(content.length);
    // Non-text parts become one character per byte, so their exact bytes can be recovered with
    // ISO-8859-1.
    p.setDecodedString(new String(content, partCharset(p.getContentType(), p.getContentTypeAttr())));
  }

  // ---------------------------------------------------------------- reset

  public void resetData() throws EngineException {
    // resetData keeps the settings; only reset clears them too.
    boundary = "";
    contentType = "";
    contentTypeAttr = "";
    message = new byte[0];
    headers.clear();
    parts.clear();
  }

  public void reset() throws EngineException {
    resetData();
    settings.clear();
  }

  public void release() throws EngineException {
  }

  // ---------------------------------------------------------------- helpers (also used by PopEngine)

  /**
   * Splits a header block into fields; folded lines are joined.
   */
  static List<HeaderData> parseHeaders(String block) {
    List<HeaderData> list = new ArrayList<HeaderData>();
    HeaderData last = null;
    // Blank lines are skipped, so a whole header block, including its terminating empty line, can
    // be passed in.
    for (String line : block.split("\r?\n")) {
      if (line.length() == 0)
        continue;
      // A line starting with a space or tab continues the previous field after trimming. For
      // example, "Subject: a" followed by " b" gives the value "a b".
      if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
        last = list.get(list.size() - 1);
        list.set(list.size() - 1, new HeaderData(last.getField(), last.getValue() + " " + line.trim()));
        continue;
      }
      int c = line.indexOf(':');
      // Skips lines with no colon or a colon in the first position.
      if (c <= 0)
        continue;
      last = new HeaderData(line.substring(0, c).trim(), line.substring(c + 1).trim());
      list.add(last);
    }
    return list;
  }

  /**
   * Headers as text, one "Field: value" line each.
   */
  static String headersText(List<HeaderData> list) {
    StringBuilder sb = new StringBuilder();
    for (HeaderData h : list)
      sb.append(h.getField()).append(": ").append(h.getValue()).append("\r\n");
    return sb.toString();
  }

  /**
   * The value of the first header of this field (case ignored), or null.
   */
  static String find(List<HeaderData> list, String field) {
    for (HeaderData h : list)
      if (h.getField().equalsIgnoreCase(field))
        return h.getValue();
    return null;
  }

  /**
   * Replaces the first field that matches case-insensitively, keeping its position and using the
   * new spelling of the field name.
   */
  private static void putHeader(List<HeaderData> list, String field, String value) {
    for (int i = 0; i < list.size(); i++)
      if (list.get(i).getField().equalsIgnoreCase(field)) {
        list.set(i, new HeaderData(field, value));
        return;
      }
    list.add(new HeaderData(field, value));
  }

  /**
   * A parameter of a header value ("a/b; name=\"x\""), unquoted, or null.
   */
  static String param(String value, String name) {
    // For example, param("text/plain; charset=\"utf-8\"", "charset") returns utf-8. The
    // "text/plain" segment has no '=' and is skipped.
    for (String s : value.split(";")) {
      int eq = s.indexOf('=');
      if (eq > 0 && s.substring(0, eq).trim().equalsIgnoreCase(name)) {
        String v = s.substring(eq + 1).trim();
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
          v = v.substring(1, v.length() - 1);
        return v;
      }
    }
    return null;
  }

  /**
   * Offset just past the blank line that ends the header block starting at from (the data's
   * length when there is none).
   */
  static int headerEnd(byte[] data, int from) {
    int pos = from;
    while (pos < data.length) {
      int eol = lineEnd(data, pos);
      // For "A: b\r\n\r\nbody", the empty line is found at offset 6 and 8 is returned, which is
      // where "body" starts.
      if (eol == pos)
        return next(data, eol);
      pos = next(data, eol);
    }
    return data.length;
  }

  /** Offset of the CR or LF that ends the line starting at pos. */
  private static int lineEnd(byte[] data, int pos) {
    while (pos < data.length && data[pos] != '\r' && data[pos] != '\n')
      pos++;
    return pos;
  }

  /** Offset after the line break at eol. */
  private static int next(byte[] data, int eol) {
    // CRLF, a lone CR and a lone LF each count as one break. At the end of the data, eol is
    // returned unchanged.
    if (eol < data.length && data[eol] == '\r')
      eol++;
    if (eol < data.length && data[eol] == '\n')
      eol++;
    return eol;
  }

  private static boolean startsWith(byte[] data, int pos, byte[] prefix) {
    // The bounds check stops a delimiter near the end of the data from reading past the array.
    if (pos + prefix.length > data.length)
      return false;
    for (int i = 0; i < prefix.length; i++)
      if (data[pos + i] != prefix[i])
        return false;
    return true;
  }

  private Charset partCharset(String type, String attr) throws EngineException {
    // Non-text types always map bytes one-to-one, whatever charset parameter they carry.
    if (!type.toLowerCase().startsWith("text/"))
      return StandardCharsets.ISO_8859_1;
    String cs = param(attr, "charset");
    try {
      return Charset.forName(cs != null ? cs : getCharset());
    }
    catch (RuntimeException e) {
      throw new EngineException(e, 204, "Unknown charset: " + cs);
    }
  }

  private static boolean ascii(byte[] b) {
    for (byte x : b)
      if (x < 0)
        return false;
    return true;
  }

  private static void write(ByteArrayOutputStream out, String s) {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    out.write(b, 0, b.length);
  }

  /**
   * Quoted-printable with soft line breaks before 76 characters; line breaks are kept.
   */
  private static byte[] encodeQP(byte[] in) {
    // Only a CR LF pair is kept as a hard line break and resets the column. A lone CR or LF is
    // escaped as =0D or =0A.
    StringBuilder sb = new StringBuilder();
    int col = 0;
    for (int i = 0; i < in.length; i++) {
      int b = in[i] & 0xff;
      if (b == '\r' && i + 1 < in.length && in[i + 1] == '\n') {
        sb.append("\r\n");
        i++;
        col = 0;
        continue;
      }
      // A space or tab that is last in the input or comes just before a CR is escaped, so trailing
      // whitespace survives transport.
      boolean lineEndSpace = (b == ' ' || b == '\t') && (i + 1 == in.length || in[i + 1] == '\r');
      String s = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEndSpace)
          ? String.valueOf((char) b) : String.format("=%02X", b);
      // Each character or =XX escape is kept whole. A soft break is inserted before it when the
      // line would pass 75 characters, so a line with its trailing '=' is at most 76.
      if (col + s.length() > 75) {
        sb.append("=\r\n");
        col = 0;
      }
      sb.append(s);
      col += s.length();
    }
    return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  private static byte[] decodeQP(byte[] in) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < in.length; i++) {
      if (in[i] != '=') {
        out.write(in[i]);
        continue;
      }
      // A soft break can be "=\r\n", "=\n" or "=\r"; each one is removed without output.
      if (i + 1 < in.length && (in[i + 1] == '\r' || in[i + 1] == '\n')) {
        // soft line break
        i++;
        if (in[i] == '\r' && i + 1 < in.length && in[i + 1] == '\n')
          i++;
        continue;
      }
      // An escape needs two more bytes. Character.digit accepts both upper- and lower-case hex.
      if (i + 2 < in.length) {
        int hi = Character.digit(in[i + 1], 16), lo = Character.digit(in[i + 2], 16);
        if (hi >= 0 && lo >= 0) {
          out.write(hi * 16 + lo);
          i += 2;
          continue;
        }
      }
      // An '=' that is not followed by two hex digits is kept as a literal byte.
      out.write(in[i]);
    }
    return out.toByteArray();
  }

}
