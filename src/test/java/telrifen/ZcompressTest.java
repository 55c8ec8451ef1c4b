/*
 * Checks the Zcompress component three ways. A file is compressed and read back by the Commons
 * Compress Z reader and, when GzipTest.tool yields output, by an external uncompress; a file is
 * also extracted with its begin and end events counted. In-memory and stream input must produce
 * identical output, and malformed input must fail with code 104. Each component comes from zc,
 * which passes it through LicenseGate.pass and attaches an optional Collector.
 */
package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

class ZcompressTest {

  @TempDir
  Path dir;

  /**
   * Counts BeginFile and EndFile events and concatenates the bytes of every Progress event, which
   * is where the output arrives when no archive file or stream is set.
   */
  static class Collector extends DefaultZcompressEventListener {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int begin = 0;
    int end = 0;

    public void beginFile(ZcompressBeginFileEvent e) {
      begin++;
    }

    public void endFile(ZcompressEndFileEvent e) {
      end++;
    }

    public void progress(ZcompressProgressEvent e) {
      data.writeBytes(e.data);
    }
  }

  static Zcompress zc(Collector c) throws Exception {
    Zcompress z = LicenseGate.pass(new Zcompress());
    if (c != null) z.addZcompressEventListener(c);
    return z;
  }

  @Test
  void fileRoundTrip() throws Exception {
    // Large enough that the codes grow to 16 bits and the table fills.
    byte[] data = ZipstreamTest.sample(400000);
    Path a = Files.write(dir.resolve("a.txt"), data);
    Zcompress z = zc(null);
    z.setFileDecompressedName(a.toString());
    z.setArchiveFile(dir.resolve("a.txt.Z").toString());
    z.compress();
    byte[] packed = Files.readAllBytes(dir.resolve("a.txt.Z"));
    // sample draws from only 14 characters, so output under half the input size is expected even
    // for this scheme.
    assertTrue(packed.length < data.length / 2);
    assertArrayEquals(data, new ZCompressorInputStream(new ByteArrayInputStream(packed)).readAllBytes());
    byte[] tool = GzipTest.tool("uncompress", "-c", dir.resolve("a.txt.Z").toString());
    // The external comparison runs only when GzipTest.tool returns output.
    if (tool != null) assertArrayEquals(data, tool);

    Collector c = new Collector();
    Zcompress x = zc(c);
    x.setArchiveFile(dir.resolve("a.txt.Z").toString());
    x.setFileDecompressedName(dir.resolve("back.txt").toString());
    x.extract();
    assertArrayEquals(data, Files.readAllBytes(dir.resolve("back.txt")));
    // One file was extracted, so exactly one begin and one end event must have fired.
    assertEquals(1, c.begin);
    assertEquals(1, c.end);
  }

  @Test
  void inMemoryAndStreams() throws Exception {
    byte[] data = ZipstreamTest.sample(20000);
    Collector c = new Collector();
    Zcompress z = zc(c);
    z.setFileInputData(data);
    z.compress();
    // With no archive file or output stream set, the compressed bytes are gathered from the
    // Progress events.
    byte[] packed = c.data.toByteArray();

    Collector d = new Collector();
    Zcompress x = zc(d);
    x.setZCompressData(packed);
    x.extract();
    assertArrayEquals(data, d.data.toByteArray());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Zcompress s = zc(null);
    s.setFileInputStream(new ByteArrayInputStream(data));
    s.setArchiveOutputStream(out);
    s.compress();
    // Writing to a stream must give byte-for-byte the same archive as the event-collected output
    // for the same data.
    assertArrayEquals(packed, out.toByteArray());
  }

  @Test
  void corruptArchive() throws Exception {
    Zcompress x = zc(null);
    x.setZCompressData(new byte[] { 0x1f, (byte) 0x9d, (byte) 0x90, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x7f });
    // A short malformed byte sequence and, below, plain text must both fail extraction with code
    // 104.
    assertEquals(104, assertThrows(TelriFenException.class, () -> x.extract()).getCode());
    Zcompress y = zc(null);
    y.setZCompressData("plain text".getBytes());
    assertEquals(104, assertThrows(TelriFenException.class, () -> y.extract()).getCode());
  }
}
