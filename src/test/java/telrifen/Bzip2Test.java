package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

class Bzip2Test {

  @TempDir
  Path dir;

  static class Collector extends DefaultBzip2EventListener {
    ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void progress(Bzip2ProgressEvent e) {
      data.writeBytes(e.data);
    }
  }

  static Bzip2 bz(Collector c) throws Exception {
    Bzip2 b = LicenseGate.pass(new Bzip2());
    if (c != null) b.addBzip2EventListener(c);
    return b;
  }

  @Test
  void fileRoundTrip() throws Exception {
    byte[] data = ZipstreamTest.sample(150000);
    Path a = Files.write(dir.resolve("a.txt"), data);
    Bzip2 b = bz(null);
    b.config("BlockSize=1");
    b.setFileDecompressedName(a.toString());
    b.setArchiveFile(dir.resolve("a.txt.bz2").toString());
    b.compress();
    byte[] tool = GzipTest.tool("bzip2", "-dc", dir.resolve("a.txt.bz2").toString());
    if (tool != null) assertArrayEquals(data, tool);

    Bzip2 x = bz(null);
    x.setArchiveFile(dir.resolve("a.txt.bz2").toString());
    x.setExtractToPath(dir.resolve("out").toString());
    assertTrue(x.isHasMoreData());
    x.extract();
    assertArrayEquals(data, Files.readAllBytes(dir.resolve("out/a.txt")));
    assertFalse(x.isHasMoreData());
  }

  @Test
  void concatenatedStreamsInMemory() throws Exception {
    byte[] one = ZipstreamTest.sample(7000);
    byte[] two = ZipstreamTest.sample(9000);
    ByteArrayOutputStream joined = new ByteArrayOutputStream();
    for (byte[] d : new byte[][] { one, two }) {
      Collector c = new Collector();
      Bzip2 b = bz(c);
      b.setFileInputData(d);
      b.compress();
      joined.writeBytes(c.data.toByteArray());
    }
    Collector c = new Collector();
    Bzip2 x = bz(c);
    x.setBzip2Data(joined.toByteArray());
    x.extract();
    // The reader stops at the end of the first stream: the second is still there.
    assertArrayEquals(one, c.data.toByteArray());
    assertTrue(x.isHasMoreData());
    c.data.reset();
    x.extract();
    assertArrayEquals(two, c.data.toByteArray());
    assertFalse(x.isHasMoreData());
    assertEquals(108, assertThrows(TelriFenException.class, () -> x.extract()).getCode());
  }

  @Test
  void mistakes() throws Exception {
    Bzip2 b = bz(null);
    b.setBzip2Data("BZh9 but not really bzip2 data".getBytes());
    assertEquals(104, assertThrows(TelriFenException.class, () -> b.extract()).getCode());
    assertThrows(TelriFenException.class, () -> b.config("NoSuchSetting"));
    b.config("BlockSize=12");
    b.setFileInputData("x");
    assertEquals(101, assertThrows(TelriFenException.class, () -> b.compress()).getCode());
    assertEquals(102, assertThrows(TelriFenException.class, () -> bz(null).compress()).getCode());
  }
}
