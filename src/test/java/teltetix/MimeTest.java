/*
 * Checks Mime against temporary files: one instance encodes a text part and a file attachment into
 * a multipart message, reporting Progress per part, and a second decodes the joined headers and
 * body back into equal parts while Header events tag each field with its part index. The same
 * bytes are also decoded from a file, and three malformed multipart bodies must fail with the
 * codes the test expects.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mime behind the license gate: a text part and an attachment encoded and decoded back to the
 * same parts (with Header and Progress events), and the errors of a broken boundary.
 */
class MimeTest {

  @TempDir
  Path dir;

  @Test
  void encodeAndDecodeBack() throws Exception {
    byte[] bin = new byte[300];
    // Casting wraps 256 to 0, so the 300 bytes hold every byte value at least once.
    for (int i = 0; i < bin.length; i++)
      bin[i] = (byte) i;
    Path file = Files.write(dir.resolve("data.bin"), bin);

    Mime enc = LicenseGate.pass(new Mime());
    MIMEPart text = new MIMEPart();
    text.setContentTypeAttr("charset=UTF-8");
    // Non-ASCII letters and a line longer than 76 characters force quoted-printable escapes and a
    // soft break, and the CRLF must survive the round trip.
    text.setDecodedString("Grüße, a line that is long enough to need a soft break in quoted-printable text.\r\nsecond line");
    MIMEPart att = new MIMEPart();
    // The part's file name, data.bin, is taken from this path when decoded back.
    att.setDecodedFile(file.toString());
    enc.getParts().add(text);
    enc.getParts().add(att);
    List<Integer> progress = new ArrayList<Integer>();
    enc.addMimeEventListener(new DefaultMimeEventListener() {
      public void progress(MimeProgressEvent e) { progress.add(e.percentDone); }
    });
    enc.encodeToString();
    // Two parts give one Progress event each, at 50 and 100.
    assertEquals(List.of(50, 100), progress);
    assertEquals("multipart/mixed", enc.getContentType());
    // Headers and body are held apart, so a blank CRLF line joins them into a full message;
    // ISO-8859-1 maps each byte to one char and back unchanged.
    String all = enc.getMessageHeadersString() + "\r\n" + new String(enc.getMessage(), StandardCharsets.ISO_8859_1);

    Mime dec = LicenseGate.pass(new Mime());
    List<String> headers = new ArrayList<String>();
    dec.addMimeEventListener(new DefaultMimeEventListener() {
      // Top-level headers arrive with partIndex -1, part headers with their zero-based index.
      public void header(MimeHeaderEvent e) { headers.add(e.partIndex + ":" + e.field); }
    });
    dec.setMessage(all.getBytes(StandardCharsets.ISO_8859_1));
    dec.decodeFromString();
    assertEquals(enc.getBoundary(), dec.getBoundary());
    assertTrue(headers.containsAll(List.of("-1:Content-Type", "0:Content-Transfer-Encoding", "1:Content-Disposition")));
    MIMEPartList parts = dec.getParts();
    assertEquals(2, parts.size());
    assertEquals("text/plain", parts.item(0).getContentType());
    assertEquals("quoted-printable", parts.item(0).getContentEncoding());
    assertEquals(text.getDecodedString(), parts.item(0).getDecodedString());
    assertEquals("application/octet-stream", parts.item(1).getContentType());
    assertEquals("base64", parts.item(1).getContentEncoding());
    assertEquals("data.bin", parts.item(1).getFileName());
    assertEquals(300, parts.item(1).getSize());
    // The binary part's decoded string turns back into the original bytes through ISO-8859-1.
    assertArrayEquals(bin, parts.item(1).getDecodedString().getBytes(StandardCharsets.ISO_8859_1));

    // The same message from a file named by Message.
    Path eml = Files.write(dir.resolve("m.eml"), all.getBytes(StandardCharsets.ISO_8859_1));
    Mime fromFile = LicenseGate.pass(new Mime());
    // Here setMessage takes a String naming the file that decodeFromFile reads.
    fromFile.setMessage(eml.toString());
    fromFile.decodeFromFile();
    assertEquals(2, fromFile.getParts().size());
  }

  @Test
  void brokenBoundary() throws Exception {
    String head = "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n";
    Mime m = LicenseGate.pass(new Mime());
    // The header declares boundary b1 but the body delimits with b2, which gives 202.
    m.setMessage(head + "--b2\r\n\r\nx\r\n--b2--\r\n");
    TelteTixException e = assertThrows(TelteTixException.class, m::decodeFromString);
    assertEquals(202, e.getCode());

    // resetData clears the earlier decode before m is reused.
    m.resetData();
    // The body opens with --b1 but never ends with --b1--, which gives 202 with a message about
    // the closing boundary.
    m.setMessage(head + "--b1\r\n\r\nx\r\n");
    e = assertThrows(TelteTixException.class, m::decodeFromString);
    assertEquals(202, e.getCode());
    assertTrue(e.getMessage().contains("closing"));

    m.resetData();
    // A multipart type without a boundary parameter gives 201.
    m.setMessage("Content-Type: multipart/mixed\r\n\r\n--x\r\n");
    assertEquals(201, assertThrows(TelteTixException.class, m::decodeFromString).getCode());
  }
}
