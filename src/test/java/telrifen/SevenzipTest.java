package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

class SevenzipTest {

  @TempDir
  Path dir;

  static Sevenzip sevenzip() throws Exception {
    return LicenseGate.pass(new Sevenzip());
  }

  Path file(String name, String text) throws Exception {
    Path p = dir.resolve(name);
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
    return p;
  }

  static List<String> names(Sevenzip z) {
    List<String> n = new ArrayList<String>();
    for (int i = 0; i < z.getFiles().size(); i++) n.add(z.getFiles().item(i).getCompressedName());
    return n;
  }

  @Test
  void createScanExtractEachMethod() throws Exception {
    String big = String.join("", Collections.nCopies(3000, "seven zip "));
    file("src/a.txt", big);
    file("src/sub/b.txt", "beta");
    for (int m = Sevenzip.cmszLzma; m <= Sevenzip.cmszLzma2; m++) {
      Sevenzip z = sevenzip();
      z.setCompressionMethod(m);
      z.setCompressionLevel(5);
      z.includeFiles(dir.resolve("src").toString());
      z.getFiles().add(new SevenZipFile("notes.txt"));
      z.getFiles().item(z.getFiles().size() - 1).setInputData("from memory");
      z.setArchiveFile(dir.resolve("x" + m + ".7z").toString());
      z.compress();

      Sevenzip r = sevenzip();
      r.setSevenZipData(Files.readAllBytes(dir.resolve("x" + m + ".7z")));
      r.scan();
      assertEquals(List.of("src/", "src/a.txt", "src/sub/b.txt", "notes.txt"), names(r));
      assertEquals(big.length(), r.getFiles().item(1).getDecompressedSize());
      assertEquals(m, r.getFiles().item(1).getCompressionMethod());
      r.setExtractToPath(dir.resolve("out" + m).toString());
      r.extractAll();
      assertEquals(big, Files.readString(dir.resolve("out" + m + "/src/a.txt")));
      assertEquals("beta", Files.readString(dir.resolve("out" + m + "/src/sub/b.txt")));
      assertEquals("from memory", Files.readString(dir.resolve("out" + m + "/notes.txt")));
    }
  }

  @Test
  void fileOwnMethodAndLevelWin() throws Exception {
    byte[] half = new byte[300000];
    new java.util.Random(1).nextBytes(half);
    Files.createDirectories(dir.resolve("own/sub"));
    Files.write(dir.resolve("own/a.bin"), half);
    Files.write(dir.resolve("own/a.bin"), half, java.nio.file.StandardOpenOption.APPEND);
    file("own/sub/b.txt", "beta");
    Sevenzip z = sevenzip();
    z.setCompressionMethod(Sevenzip.cmszLzma2);
    z.setCompressionLevel(0);  // a 256 KiB dictionary: too short to find the second half
    z.includeFiles(dir.resolve("own").toString());
    z.getFiles().item(1).setCompressionLevel(3);
    z.getFiles().item(2).setCompressionMethod(Sevenzip.cmszBzip2);
    z.setArchiveFile(dir.resolve("own.7z").toString());
    z.compress();
    assertTrue(Files.size(dir.resolve("own.7z")) < 400000, "size " + Files.size(dir.resolve("own.7z")));

    Sevenzip r = sevenzip();
    r.setArchiveFile(dir.resolve("own.7z").toString());
    r.scan();
    assertEquals(Sevenzip.cmszLzma2, r.getFiles().item(1).getCompressionMethod());
    assertEquals(Sevenzip.cmszBzip2, r.getFiles().item(2).getCompressionMethod());
  }

  @Test
  void appendUpdateDeleteByStream() throws Exception {
    Sevenzip z = sevenzip();
    z.getFiles().add(new SevenZipFile("a.txt"));
    z.getFiles().item(0).setInputData("alpha");
    z.getFiles().add(new SevenZipFile("b.txt"));
    z.getFiles().item(1).setInputData("beta");
    z.setArchiveFile(dir.resolve("x.7z").toString());
    z.compress();
    z.getFiles().clear();
    z.getFiles().add(new SevenZipFile("c.txt"));
    z.getFiles().item(0).setInputData("gamma");
    z.appendFiles();
    z.getFiles().add(new SevenZipFile("b.txt"));
    z.getFiles().item(1).setInputData("beta, updated");
    z.update("b.txt");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    z.setArchiveOutputStream(out);
    z.delete("a.txt");

    Sevenzip r = sevenzip();
    r.setArchiveInputStream(new ByteArrayInputStream(out.toByteArray()));
    r.scan();
    assertEquals(List.of("b.txt", "c.txt"), names(r));
    r.setExtractToPath(dir.resolve("out").toString());
    r.extract("b.txt");
    assertEquals("beta, updated", Files.readString(dir.resolve("out/b.txt")));
    assertFalse(Files.exists(dir.resolve("out/c.txt")));
    assertEquals(109, assertThrows(TelriFenException.class, () -> r.extract("none.txt")).getCode());
  }

  @Test
  void password() throws Exception {
    Sevenzip z = sevenzip();
    z.setPassword("secret");
    z.getFiles().add(new SevenZipFile("s.txt"));
    z.getFiles().item(0).setInputData("hidden text");
    z.setArchiveFile(dir.resolve("s.7z").toString());
    z.compress();

    Sevenzip r = sevenzip();
    r.setArchiveFile(dir.resolve("s.7z").toString());
    r.setExtractToPath(dir.resolve("out").toString());
    assertEquals(110, assertThrows(TelriFenException.class, () -> r.extractAll()).getCode());
    r.setPassword("wrong");
    assertEquals(110, assertThrows(TelriFenException.class, () -> r.extractAll()).getCode());
    assertFalse(Files.exists(dir.resolve("out/s.txt")));
    r.setPassword("secret");
    r.extractAll();
    assertEquals("hidden text", Files.readString(dir.resolve("out/s.txt")));
  }
}
