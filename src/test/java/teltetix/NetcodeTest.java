/*
 * Exercises Netcode on one instance per test, where each encode or decode uses the format, data,
 * files, streams and properties set before it. The encode and decode helpers set format and input
 * and return the output, so a single instance serves many formats. Tests cover round trips for
 * text and binary formats, known outputs for hashes and fixed encodings, file input and output
 * with Progress, FileName and Mode, streams taking precedence, and the error codes for input a
 * format cannot hold or parse.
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
 * Netcode behind the license gate: every reversible format round-trips two inputs and gives the
 * standard text for a known one, the hashes give their known digests, files carry FileName with
 * Progress events, and bad input gives the component's error.
 */
class NetcodeTest {

  @TempDir
  Path dir;

  /**
   * Mixes punctuation that URL, HTML and quoted-printable escape, a CRLF, and multi-byte UTF-8
   * characters.
   */
  private static final byte[] TEXT = "Hello, World! 1+1=2 & <ok> \"q\"\r\nline 2 \u00e9\u65e5\u672c".getBytes(StandardCharsets.UTF_8);
  private static final byte[] BINARY = new byte[300];
  static {
    for (int i = 0; i < BINARY.length; i++)
      BINARY[i] = (byte) (i * 7);
  }

  private static byte[] encode(Netcode n, int format, byte[] in) throws Exception {
    n.setFormat(format);
    n.setDecodedData(in);
    n.encode();
    return n.getEncodedData();
  }

  private static byte[] decode(Netcode n, int format, byte[] in) throws Exception {
    n.setFormat(format);
    n.setEncodedData(in);
    n.decode();
    return n.getDecodedData();
  }

  private static String ascii(byte[] b) {
    return new String(b, StandardCharsets.US_ASCII);
  }

  @Test
  void everyReversibleFormatRoundTrips() throws Exception {
    Netcode n = LicenseGate.pass(new Netcode());
    // Text formats get text only, Latin and Japanese, as UTF-8; the binary formats below must also
    // carry arbitrary bytes.
    int[] text = { Netcode.fmtJIS, Netcode.fmtHTML, Netcode.fmtUTF8, Netcode.fmtUTF7 };
    int[] binary = { Netcode.fmtUUEncode, Netcode.fmtBase64, Netcode.fmtQP, Netcode.fmtURL, Netcode.fmtYEncode,
        Netcode.fmtHex, Netcode.fmtBase32, Netcode.fmtBase64URL };
    for (int f : text) {
      for (String s : new String[] { "plain + text & <tags>", "\u65e5\u672c\u8a9e\u306e\u30c6\u30ad\u30b9\u30c8" }) {
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(in, decode(n, f, encode(n, f, in)), "format " + f);
      }
    }
    for (int f : binary) {
      assertArrayEquals(TEXT, decode(n, f, encode(n, f, TEXT)), "format " + f);
      assertArrayEquals(BINARY, decode(n, f, encode(n, f, BINARY)), "format " + f);
    }
  }

  @Test
  void knownEncodingsAndHashes() throws Exception {
    Netcode n = LicenseGate.pass(new Netcode());
    byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
    // Digests come back as lowercase hex ASCII, 32 digits for MD5, 40 for SHA-1, 64 for SHA-256.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", ascii(encode(n, Netcode.fmtMD5Hash, abc)));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ascii(encode(n, Netcode.fmtSHA1Hash, abc)));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        ascii(encode(n, Netcode.fmtSHA256Hash, abc)));
    // The HMAC key comes from a config string, not a property, and the result is 40 hex digits.
    n.config("HMACKey=key");
    assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9", ascii(encode(n, Netcode.fmtHMAC,
        "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII))));
    n.setDecodedData("Hi Mom -\u263a-! \u65e5\u672c\u8a9e");
    n.setFormat(Netcode.fmtUTF7);
    n.encode();
    // UTF-7 writes non-ASCII runs as + and modified base64 ended by -, so the smiley before a
    // literal - reads +Jjo--.
    assertEquals("Hi Mom -+Jjo--! +ZeVnLIqe-", ascii(n.getEncodedData()));
    // Six bytes make 48 bits, ten Base32 characters, padded with six = to 16.
    assertEquals("MZXW6YTBOI======", ascii(encode(n, Netcode.fmtBase32, "foobar".getBytes(StandardCharsets.US_ASCII))));
    n.setFileName("cat.txt");
    // FileName stays set on n and goes into the begin line with mode 0755; the length char # is 32
    // + 3 for three bytes.
    assertEquals("begin 0755 cat.txt\r\n#0V%T\r\n`\r\nend\r\n", ascii(encode(n, Netcode.fmtUUEncode, "Cat".getBytes(StandardCharsets.US_ASCII))));
    // Space becomes +, while = and & are percent-encoded.
    assertEquals("a+b%3D%26", ascii(encode(n, Netcode.fmtURL, "a b=&".getBytes(StandardCharsets.US_ASCII))));
    assertEquals("&lt;&#233;&gt;", ascii(encode(n, Netcode.fmtHTML, "<\u00e9>".getBytes(StandardCharsets.UTF_8))));
    // yEnc adds 42 to each byte: A (65) becomes k (107), B (66) becomes l (108); the name is still
    // cat.txt from above.
    assertEquals("=ybegin line=128 size=2 name=cat.txt\r\nkl\r\n=yend size=2\r\n",
        ascii(encode(n, Netcode.fmtYEncode, "AB".getBytes(StandardCharsets.US_ASCII))));
  }

  @Test
  void filesCarryNameAndProgress() throws Exception {
    Netcode n = LicenseGate.pass(new Netcode());
    List<Integer> progress = new ArrayList<Integer>();
    n.addNetcodeEventListener(new DefaultNetcodeEventListener() {
      public void progress(NetcodeProgressEvent e) { progress.add(e.percentDone); }
    });
    Path plain = dir.resolve("in.bin"), coded = dir.resolve("in.uu"), back = dir.resolve("back.bin");
    Files.write(plain, BINARY);
    n.setFormat(Netcode.fmtUUEncode);
    // A step of 25 gives events at 25, 50, 75 and 100.
    n.setProgressStep(25);
    n.setFileName("in.bin");
    n.setMode("0644");
    n.setDecodedFile(plain.toString());
    n.setEncodedFile(coded.toString());
    n.encode();
    assertEquals(List.of(25, 50, 75, 100), progress);
    assertTrue(Files.readString(coded).startsWith("begin 0644 in.bin\r\n"));

    // A fresh instance recovers FileName and Mode from the begin line of the encoded file.
    Netcode d = LicenseGate.pass(new Netcode());
    d.setEncodedFile(coded.toString());
    d.setDecodedFile(back.toString());
    d.decode();
    assertArrayEquals(BINARY, Files.readAllBytes(back));
    assertEquals("in.bin", d.getFileName());
    assertEquals("0644", d.getMode());
    assertEquals(1, d.getFileCnt());
    // An existing output file is kept unless Overwrite is set.
    TelteTixException e = assertThrows(TelteTixException.class, d::decode);
    assertEquals(5, e.getCode());
    d.setOverwrite(true);
    d.decode();

    // Streams stand before files and data.
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    d.setFormat(Netcode.fmtHex);
    // The files set on d remain, yet the streams are used; hex output is lowercase, 0x01 and 0xab
    // giving 01ab.
    d.setInputStream(new java.io.ByteArrayInputStream(new byte[] { 1, (byte) 0xab }));
    d.setOutputStream(out);
    d.encode();
    assertEquals("01ab", ascii(out.toByteArray()));
  }

  @Test
  void jisRefusesWhatItCannotHoldAndQpLinesFit() throws Exception {
    Netcode n = LicenseGate.pass(new Netcode());
    byte[] in = "\u65e5\u672c \u00f6".getBytes(StandardCharsets.UTF_8);
    // The kanji fit JIS but ö does not, so encoding fails with 3.
    assertEquals(3, assertThrows(TelteTixException.class, () -> encode(n, Netcode.fmtJIS, in)).getCode());
    // Every quoted-printable line, soft break = included, stays within 76 characters.
    for (String line : ascii(encode(n, Netcode.fmtQP, BINARY)).split("\r\n"))
      assertTrue(line.length() <= 76, line);
    // Empty and one- or two-letter ASCII inputs pass through quoted-printable unchanged both ways.
    for (String s : new String[] { "", "a", "ab" }) {
      assertEquals(s, ascii(encode(n, Netcode.fmtQP, s.getBytes(StandardCharsets.US_ASCII))));
      assertEquals(s, ascii(decode(n, Netcode.fmtQP, s.getBytes(StandardCharsets.US_ASCII))));
    }
  }

  @Test
  void badInputGivesError() throws Exception {
    Netcode n = LicenseGate.pass(new Netcode());
    // Each entry is malformed for its format, for example hex of odd length, 1 outside the Base32
    // alphabet, a yEnc size of 3 with two bytes, an unknown entity.
    Object[][] bad = {
        { Netcode.fmtBase64, "ab$c" }, { Netcode.fmtHex, "abc" }, { Netcode.fmtBase32, "MZ1W" },
        { Netcode.fmtQP, "a=Zb" }, { Netcode.fmtURL, "a%G1" }, { Netcode.fmtUUEncode, "no header" },
        { Netcode.fmtYEncode, "=ybegin line=128 size=3 name=x\r\nkl\r\n=yend size=3\r\n" },
        { Netcode.fmtUTF7, "+ZeV" }, { Netcode.fmtHTML, "&bogus;" },
    };
    for (Object[] b : bad) {
      TelteTixException e = assertThrows(TelteTixException.class,
          () -> decode(n, (Integer) b[0], ((String) b[1]).getBytes(StandardCharsets.ISO_8859_1)), "format " + b[0]);
      assertEquals(3, e.getCode(), e.getMessage());
    }
    // 0xC3 starts a two-byte UTF-8 sequence with no continuation byte.
    assertEquals(3, assertThrows(TelteTixException.class, () -> decode(n, Netcode.fmtUTF8, new byte[] { (byte) 0xC3 })).getCode());
    // Hashes cannot be decoded: code 4.
    assertEquals(4, assertThrows(TelteTixException.class, () -> decode(n, Netcode.fmtMD5Hash, new byte[1])).getCode());
    // No HMACKey was configured on this instance, and encode gives code 2.
    assertEquals(2, assertThrows(TelteTixException.class, () -> encode(n, Netcode.fmtHMAC, new byte[1])).getCode());
  }

}
