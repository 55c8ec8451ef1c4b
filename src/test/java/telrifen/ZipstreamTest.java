/*
 * Tests Zipstream in its three stream formats, numbered 0 to 2, using deterministic sample data.
 * Format 2 is read back with GZIPInputStream and the other two with Inflater. Covers whole-buffer
 * calls, block calls fed in slices, wrapping output and input streams with and without closing the
 * base stream, refusal without LicenseGate.pass, and error codes for bad settings, bad data and a
 * failing listener.
 */
package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

import PridaRix.LicenseGate;

class ZipstreamTest {

  /**
   * Seeding Random with n makes a given length always yield the same bytes. Each byte is one of
   * the 14 characters of the phrase, so the data compresses well; ZcompressTest reuses it.
   */
  static byte[] sample(int n) {
    byte[] b = new byte[n];
    Random r = new Random(n);
    for (int i = 0; i < n; i++) b[i] = (byte) "archive data, ".charAt(r.nextInt(14));
    return b;
  }

  static Zipstream stream(int format) throws Exception {
    Zipstream z = LicenseGate.pass(new Zipstream());
    z.setStreamFormat(format);
    return z;
  }

  @Test
  void refusesWithoutLicense() {
    // A Zipstream not passed through LicenseGate.pass must refuse to work.
    assertThrows(RuntimeException.class, () -> new Zipstream().compressData());
  }

  @Test
  void wholeBuffersInEveryFormat() throws Exception {
    byte[] data = sample(50000);
    for (int format = 0; format <= 2; format++) {
      Zipstream z = stream(format);
      z.setCompressionLevel(9);
      ByteArrayOutputStream events = new ByteArrayOutputStream();
      z.addZipstreamEventListener(new DefaultZipstreamEventListener() {
        public void compressedData(ZipstreamCompressedDataEvent e) {
          events.writeBytes(e.data);
        }
      });
      z.setInputData(data);
      z.compressData();
      byte[] packed = z.getOutputData();
      assertTrue(packed.length < data.length / 2);
      // CompressedData events must carry exactly the bytes that getOutputData returns, in the same
      // order.
      assertArrayEquals(packed, events.toByteArray());
      // The framing is the standard one: the JDK's own readers take it.
      if (format == 2) {
        assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(packed)).readAllBytes());
      } else {
        // nowrap is true only for format 0, so format 0 is expected to be raw deflate and format 1
        // to carry the zlib header and checksum.
        Inflater inf = new Inflater(format == 0);
        inf.setInput(packed);
        byte[] out = new byte[data.length];
        // One inflate call must return exactly data.length bytes.
        assertEquals(data.length, inf.inflate(out));
        assertArrayEquals(data, out);
      }
      Zipstream d = stream(format);
      d.setInputData(packed);
      d.decompressData();
      assertArrayEquals(data, d.getOutputData());
    }
  }

  @Test
  void blockByBlock() throws Exception {
    byte[] data = sample(30000);
    Zipstream z = stream(Zipstream.sfGzip);
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    // Three 10000-byte blocks at offsets 0, 10000 and 20000; only the last, where 20000 + 10000 >=
    // 30000, is marked final.
    for (int off = 0; off < data.length; off += 10000) {
      z.setInputData(data, off, 10000);
      z.compressBlock(off + 10000 >= data.length);
      // The outputs of the three calls, concatenated, must form one valid gzip stream.
      packed.writeBytes(z.getOutputData());
    }
    assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray())).readAllBytes());

    // Fed in small pieces (the header and the trailer split too), the data comes out by events.
    Zipstream d = stream(Zipstream.sfGzip);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    d.addZipstreamEventListener(new DefaultZipstreamEventListener() {
      public void decompressedData(ZipstreamDecompressedDataEvent e) {
        out.writeBytes(e.data);
      }
    });
    byte[] p = packed.toByteArray();
    for (int off = 0; off < p.length; off += 7) {
      // Slices of 7 bytes, with the last one shorter when p.length is not a multiple of 7.
      d.setInputData(p, off, Math.min(7, p.length - off));
      d.decompressBlock();
    }
    assertArrayEquals(data, out.toByteArray());
  }

  @Test
  void wrappingStreams() throws Exception {
    byte[] data = sample(20000);
    // A one-element array lets the anonymous subclass record that close was called.
    boolean[] closed = new boolean[1];
    ByteArrayOutputStream base = new ByteArrayOutputStream() {
      public void close() {
        closed[0] = true;
      }
    };
    Zipstream z = stream(Zipstream.sfZlib);
    // With closeBaseStream off, closing the compression stream at the end of the try block must
    // leave base open.
    z.setCloseBaseStream(false);
    try (OutputStream out = z.getCompressionStream(base)) {
      out.write(data);
    }
    assertFalse(closed[0]);
    // Turned on for the decompression stream; its base is a ByteArrayInputStream, so the effect is
    // not checked here.
    z.setCloseBaseStream(true);
    try (InputStream in = z.getDecompressionStream(new ByteArrayInputStream(base.toByteArray()))) {
      assertArrayEquals(data, in.readAllBytes());
    }
  }

  @Test
  void mistakes() throws Exception {
    Zipstream z = stream(Zipstream.sfZlib);
    // Level 12 and format 3 lie outside the accepted ranges.
    assertThrows(TelriFenException.class, () -> z.setCompressionLevel(12));
    assertThrows(TelriFenException.class, () -> z.setStreamFormat(3));
    z.setInputData("this is not zlib data");
    TelriFenException e = assertThrows(TelriFenException.class, () -> z.decompressData());
    // Input that is not zlib fails with code 104.
    assertEquals(104, e.getCode());
    // A listener failure ends the operation with its error.
    z.addZipstreamEventListener(new DefaultZipstreamEventListener() {
      public void compressedData(ZipstreamCompressedDataEvent ev) {
        throw new IllegalStateException("listener failed");
      }
    });
    // The listener's exception comes back as a TelriFenException whose message carries the
    // listener's text.
    e = assertThrows(TelriFenException.class, () -> z.compressData());
    assertTrue(e.getMessage().contains("listener failed"));
  }
}
