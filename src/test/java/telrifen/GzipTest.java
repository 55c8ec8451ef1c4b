package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

class GzipTest {

  @TempDir
  Path dir;

  Path file(String name, int size) throws Exception {
    return Files.write(dir.resolve(name), ZipstreamTest.sample(size));
  }

  /** Collects the data of the Progress events, and the Overwrite events. */
  static class Collector extends DefaultGzipEventListener {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int overwrites = 0;
    boolean overwrite = true;

    public void progress(GzipProgressEvent e) {
      data.writeBytes(e.data);
    }

    public void overwrite(GzipOverwriteEvent e) {
      overwrites++;
      e.overwrite = overwrite;
    }
  }

  static Gzip gzip(Collector c) throws Exception {
    Gzip g = LicenseGate.pass(new Gzip());
    if (c != null) g.addGzipEventListener(c);
    return g;
  }

  /** The output of a standard tool, or null where it is not installed. */
  static byte[] tool(String... cmd) throws Exception {
    if (!new File("/usr/bin/" + cmd[0]).canExecute() && !new File("/bin/" + cmd[0]).canExecute()) return null;
    Process p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
    byte[] out = p.getInputStream().readAllBytes();
    assertTrue(p.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    return out;
  }

  @Test
  void compressScanExtractFile() throws Exception {
    Path a = file("a.txt", 40000);
    Files.setLastModifiedTime(a, java.nio.file.attribute.FileTime.fromMillis(1_500_000_000_000L));
    Gzip g = gzip(null);
    g.setFileDecompressedName(a.toString());
    g.setArchiveFile(dir.resolve("a.gz").toString());
    g.setCompressionLevel(9);
    g.compress();
    byte[] gz = Files.readAllBytes(dir.resolve("a.gz"));
    assertArrayEquals(Files.readAllBytes(a), new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
    byte[] listed = tool("gzip", "-dc", dir.resolve("a.gz").toString());
    if (listed != null) assertArrayEquals(Files.readAllBytes(a), listed);

    Gzip r = gzip(null);
    r.setArchiveFile(dir.resolve("a.gz").toString());
    r.scan();
    assertEquals("a.txt", r.getFileCompressedName());
    assertEquals(1_500_000_000L, r.getFileCompressedDate());
    assertEquals(40000, r.getFileDecompressedSize());
    r.setExtractToPath(dir.resolve("out").toString());
    r.extract();
    assertArrayEquals(Files.readAllBytes(a), Files.readAllBytes(dir.resolve("out/a.txt")));
    assertFalse(r.isHasMoreData());
  }

  @Test
  void appendedMembersInMemory() throws Exception {
    Path a = file("a.txt", 3000);
    Path b = file("b.txt", 5000);
    Gzip g = gzip(null);
    g.setArchiveFile(dir.resolve("ab.gz").toString());
    g.setFileDecompressedName(a.toString());
    g.compress();
    g.setFileDecompressedName(b.toString());
    g.setFileCompressedName("");
    g.append();

    Collector c = new Collector();
    Gzip r = gzip(c);
    r.setGzipData(Files.readAllBytes(dir.resolve("ab.gz")));
    assertTrue(r.isHasMoreData());
    r.extract();
    assertEquals("a.txt", r.getFileCompressedName());
    assertArrayEquals(Files.readAllBytes(a), c.data.toByteArray());
    assertTrue(r.isHasMoreData());
    c.data.reset();
    r.scan();
    assertEquals("b.txt", r.getFileCompressedName());
    r.extract();
    assertArrayEquals(Files.readAllBytes(b), c.data.toByteArray());
    assertFalse(r.isHasMoreData());
    assertEquals(108, assertThrows(TelriFenException.class, () -> r.extract()).getCode());

    // extractAll writes every member, one after the other, as gzip -d does.
    Gzip all = gzip(null);
    all.setArchiveFile(dir.resolve("ab.gz").toString());
    all.setFileDecompressedName(dir.resolve("ab.txt").toString());
    all.extractAll();
    ByteArrayOutputStream both = new ByteArrayOutputStream();
    both.writeBytes(Files.readAllBytes(a));
    both.writeBytes(Files.readAllBytes(b));
    assertArrayEquals(both.toByteArray(), Files.readAllBytes(dir.resolve("ab.txt")));
  }

  @Test
  void lzcMethodAndStreams() throws Exception {
    byte[] data = ZipstreamTest.sample(70000);
    Gzip g = gzip(null);
    g.setCompressionMethod(Gzip.cmLZCCompress);
    g.setFileInputData(data);
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    g.setArchiveOutputStream(z);
    g.compress();
    assertArrayEquals(data, new ZCompressorInputStream(new ByteArrayInputStream(z.toByteArray())).readAllBytes());
    Files.write(dir.resolve("d.Z"), z.toByteArray());
    byte[] tool = tool("gzip", "-dc", dir.resolve("d.Z").toString());
    if (tool != null) assertArrayEquals(data, tool);

    Collector c = new Collector();
    Gzip r = gzip(c);
    r.setArchiveInputStream(new ByteArrayInputStream(z.toByteArray()));
    r.extract();
    assertArrayEquals(data, c.data.toByteArray());
  }

  @Test
  void mistakes() throws Exception {
    Path a = file("a.txt", 1000);
    Gzip g = gzip(null);
    g.setFileDecompressedName(a.toString());
    g.setArchiveFile(dir.resolve("a.gz").toString());
    g.compress();
    assertThrows(TelriFenException.class, () -> g.setCompressionLevel(0));

    // The target exists and the listener declines to overwrite it.
    Collector c = new Collector();
    c.overwrite = false;
    Gzip r = gzip(c);
    r.setArchiveFile(dir.resolve("a.gz").toString());
    Files.writeString(dir.resolve("out.txt"), "keep");
    r.setFileDecompressedName(dir.resolve("out.txt").toString());
    assertEquals(105, assertThrows(TelriFenException.class, () -> r.extract()).getCode());
    assertEquals(1, c.overwrites);
    assertEquals("keep", Files.readString(dir.resolve("out.txt")));

    Gzip bad = gzip(null);
    bad.setGzipData("this is not gzip data at all".getBytes());
    assertEquals(104, assertThrows(TelriFenException.class, () -> bad.extract()).getCode());
  }
}
