/*
 * Exercises the Zip component end to end. It builds archives from folders, memory and a missing
 * file, reads their metadata back with scan, and extracts with filters, skips and overwrite
 * control. It also updates in-memory archives and round-trips every encryption algorithm from
 * eaDefault to eaAESMaximum. Results are cross-checked with java.util.zip.ZipFile and, when
 * GzipTest.tool yields output, with external zip tools. Collector records events as short strings
 * and can steer a run by skipping entry 0, ignoring error 109 and answering password requests.
 */
package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

class ZipTest {

  @TempDir
  Path dir;

  /**
   * Each handler logs "name value" so the tests can search the event list with contains.
   */
  static class Collector extends DefaultZipEventListener {
    List<String> events = new ArrayList<String>();
    String answer = null;
    boolean skipFirst = false;

    public void beginFile(ZipBeginFileEvent e) {
      events.add("begin " + e.index);
      if (skipFirst && e.index == 0) e.skip = true;
    }

    public void error(ZipErrorEvent e) {
      events.add("error " + e.errorCode);
      e.ignore = e.errorCode == 109;  // a missing file is passed over
    }

    public void password(ZipPasswordEvent e) {
      events.add("password " + e.index);
      // Answers with whatever answer holds when asked; while it is null, extraction with a wrong
      // password is expected to fail with 110.
      e.password = answer;
    }
  }

  static Zip zip(Collector c) throws Exception {
    Zip z = LicenseGate.pass(new Zip());
    if (c != null) z.addZipEventListener(c);
    return z;
  }

  Path file(String name, String text) throws Exception {
    Path p = dir.resolve(name);
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
    return p;
  }

  /**
   * Collects the stored names in list order, which the assertions compare against the expected
   * archive order.
   */
  static List<String> names(Zip z) {
    List<String> n = new ArrayList<String>();
    for (int i = 0; i < z.getFiles().size(); i++) n.add(z.getFiles().item(i).getCompressedName());
    return n;
  }

  /**
   * CRC-32 of the UTF-8 bytes; the texts here are ASCII, so the byte count equals the string
   * length.
   */
  static long crc(String s) {
    CRC32 c = new CRC32();
    c.update(s.getBytes(StandardCharsets.UTF_8));
    return c.getValue();
  }

  @Test
  void createScanExtract() throws Exception {
    // 2000 copies of a 17-character phrase give 34000 characters, so the compressed size checked
    // below must be under 3400.
    String big = String.join("", Collections.nCopies(2000, "alpha beta gamma "));
    file("src/a.txt", big);
    file("src/sub/b.txt", "beta");
    file("src/skip.log", "not wanted");
    Zip z = zip(null);
    z.setExcludedFiles("*.log");
    // With *.log excluded, the walk must leave skip.log out, as both the names check and the
    // extraction check confirm.
    z.includeFiles(dir.resolve("src").toString());
    ZIPFile notes = new ZIPFile("notes.txt");
    notes.setInputData("from memory");
    notes.setComment("a note");
    z.getFiles().add(notes);
    // Set after the files were added, yet a.txt reads back level 9, so the archive-wide level
    // applies to entries without their own.
    z.setCompressionLevel(9);
    z.setZipComment("made in a test");
    z.setArchiveFile(dir.resolve("x.zip").toString());
    z.compress();
    byte[] test = GzipTest.tool("unzip", "-tq", dir.resolve("x.zip").toString());
    if (test != null) assertTrue(new String(test).startsWith("No errors"), new String(test));

    // The standard reader of the JDK reads it too.
    try (java.util.zip.ZipFile jz = new java.util.zip.ZipFile(dir.resolve("x.zip").toFile())) {
      assertEquals(big, new String(jz.getInputStream(jz.getEntry("src/a.txt")).readAllBytes()));
      assertEquals("made in a test", jz.getComment());
    }

    Zip r = zip(null);
    r.setArchiveFile(dir.resolve("x.zip").toString());
    r.scan();
    // The folder src gets its own entry ahead of its files, and the memory entry notes.txt comes
    // last because it was added after the walk.
    assertEquals(List.of("src/", "src/a.txt", "src/sub/b.txt", "notes.txt"), names(r));
    // Index 1 is src/a.txt because index 0 is the folder entry.
    ZIPFile a = r.getFiles().item(1);
    assertEquals(big.length(), a.getDecompressedSize());
    assertTrue(a.getCompressedSize() < big.length() / 10);
    assertEquals(crc(big), a.getCRC());
    // getHash is the same CRC written as eight lowercase hexadecimal digits, zero padded.
    assertEquals(String.format("%08x", crc(big)), a.getHash());
    assertEquals(9, a.getCompressionLevel());
    assertFalse(a.getPasswordRequired());
    assertEquals("a note", r.getFiles().item(3).getComment());
    assertEquals("made in a test", r.getZipComment());
    r.setExtractToPath(dir.resolve("out").toString());
    r.extractAll();
    assertEquals(big, Files.readString(dir.resolve("out/src/a.txt")));
    assertEquals("beta", Files.readString(dir.resolve("out/src/sub/b.txt")));
    assertEquals("from memory", Files.readString(dir.resolve("out/notes.txt")));
    assertFalse(Files.exists(dir.resolve("out/src/skip.log")));
  }

  @Test
  void appendUpdateDeleteInMemory() throws Exception {
    Zip z = zip(null);
    z.getFiles().add(new ZIPFile("a.txt"));
    z.getFiles().item(0).setInputData("alpha");
    z.getFiles().add(new ZIPFile("b.txt", dir.resolve("missing.txt").toString()));
    Collector c = new Collector();
    z.addZipEventListener(c);
    z.compress();  // to ZipData; the missing file is reported and passed over
    assertTrue(c.events.contains("error 109"), c.events.toString());

    Zip m = zip(null);
    // m starts from the bytes z produced, so the appends, update and delete below all work on
    // in-memory ZipData.
    m.setZipData(z.getZipData());
    // Entries written from here on use bzip2, which the level check on c.txt shows.
    m.setCompressionMethod(Zip.cmBzip2);
    ZIPFile b = new ZIPFile("b.txt");
    b.setInputData("beta");
    m.getFiles().add(b);
    m.appendFiles();
    m.getFiles().item(0).setInputData("beta, updated");
    // The external tool check below expects b.txt to hold the updated text after this call.
    m.update("b.txt");
    ZIPFile cc = new ZIPFile("c.txt");
    cc.setInputData("gamma");
    // Clearing the list leaves c.txt as the only entry for the next append.
    m.getFiles().clear();
    m.getFiles().add(cc);
    m.appendFiles();
    // After a.txt is deleted, the rescan must list only b.txt and c.txt.
    m.delete("a.txt");
    m.scan();
    assertEquals(List.of("b.txt", "c.txt"), names(m));
    assertEquals(4, m.getFiles().item(1).getCompressionLevel());  // bzip2 block size
    Files.write(dir.resolve("m.zip"), m.getZipData());
    byte[] listed = GzipTest.tool("unzip", "-p", dir.resolve("m.zip").toString(), "b.txt", "c.txt");
    // unzip -p prints both entries back to back with no separator, hence the joined string.
    if (listed != null) assertEquals("beta, updatedgamma", new String(listed));

    // BeginFile may skip an entry; the Overwrite event may refuse to overwrite.
    Collector s = new Collector();
    // BeginFile will skip entry 0, which after the delete is b.txt.
    s.skipFirst = true;
    Zip x = zip(s);
    x.setArchiveInputStream(new java.io.ByteArrayInputStream(m.getZipData()));
    file("out/c.txt", "old");
    x.setExtractToPath(dir.resolve("out").toString());
    x.setOverwriteFiles(false);
    x.extractAll();
    assertFalse(Files.exists(dir.resolve("out/b.txt")));
    // With overwriting off, the existing c.txt keeps its old text.
    assertEquals("old", Files.readString(dir.resolve("out/c.txt")));
    x.setOverwriteFiles(true);
    // skipFirst still holds, but c.txt is entry 1, so it is extracted this time.
    x.extract("c.txt");
    assertEquals("gamma", Files.readString(dir.resolve("out/c.txt")));
    // A name with no matching entry fails with the same code 109 that compress reported for the
    // missing source file.
    assertEquals(109, assertThrows(TelriFenException.class, () -> x.extract("none.txt")).getCode());
  }

  @Test
  void encryptedArchives() throws Exception {
    // Iterates every algorithm constant from eaDefault to eaAESMaximum inclusive, one archive per
    // value.
    for (int ea = Zip.eaDefault; ea <= Zip.eaAESMaximum; ea++) {
      Zip z = zip(null);
      z.setPassword("secret");
      z.setEncryptionAlgorithm(ea);
      ZIPFile f = new ZIPFile("s.txt");
      f.setInputData("hidden text");
      z.getFiles().add(f);
      z.setArchiveFile(dir.resolve("e" + ea + ".zip").toString());
      z.compress();

      Zip r = zip(null);
      r.setArchiveFile(dir.resolve("e" + ea + ".zip").toString());
      r.scan();
      assertTrue(r.getFiles().item(0).getPasswordRequired());
      // The algorithm read back from the archive must be the one chosen when writing.
      assertEquals(ea, r.getFiles().item(0).getEncryptionAlgorithm());
      r.setExtractToPath(dir.resolve("out" + ea).toString());
      r.setPassword("secret");
      r.extractAll();
      assertEquals("hidden text", Files.readString(dir.resolve("out" + ea + "/s.txt")));

      // A wrong password is refused; the Password event can give the right one.
      Collector c = new Collector();
      Zip w = zip(c);
      w.setArchiveFile(dir.resolve("e" + ea + ".zip").toString());
      w.setExtractToPath(dir.resolve("w" + ea).toString());
      w.setPassword("wrong");
      assertEquals(110, assertThrows(TelriFenException.class, () -> w.extractAll()).getCode());
      // The refused attempt must not leave any s.txt behind.
      assertFalse(Files.exists(dir.resolve("w" + ea + "/s.txt")));
      c.answer = "secret";
      // setPassword still holds the wrong value; the Password event now supplies the right one,
      // and extraction succeeds.
      w.extractAll();
      assertEquals("hidden text", Files.readString(dir.resolve("w" + ea + "/s.txt")));
      assertTrue(c.events.contains("password 0"));
    }
    // Only the archive named e0.zip is opened with the external tool, using the test password.
    byte[] plain = GzipTest.tool("unzip", "-p", "-P", "secret", dir.resolve("e0.zip").toString());
    if (plain != null) assertEquals("hidden text", new String(plain));
  }

  @Test
  void fileOwnLevelAndAlgorithmWin() throws Exception {
    String big = String.join("", Collections.nCopies(2000, "alpha beta gamma "));
    file("own/a.txt", big);
    file("own/sub/b.txt", big);
    Zip z = zip(null);
    z.includeFiles(dir.resolve("own").toString());
    z.setCompressionLevel(9);
    z.setPassword("secret");
    // Item 0 is the folder entry, so item 1 is own/a.txt and item 2 own/sub/b.txt; these per-file
    // settings must override the archive-wide ones.
    z.getFiles().item(1).setCompressionLevel(0);
    z.getFiles().item(2).setEncryptionAlgorithm(ZIPFile.eaAESMaximum);
    z.setArchiveFile(dir.resolve("own.zip").toString());
    z.compress();

    Zip r = zip(null);
    r.setArchiveFile(dir.resolve("own.zip").toString());
    r.scan();
    assertEquals(big.length() + 12, r.getFiles().item(1).getCompressedSize());  // stored, behind the traditional header
    // Stored under the archive password, item 1 keeps the default algorithm.
    assertEquals(ZIPFile.eaDefault, r.getFiles().item(1).getEncryptionAlgorithm());
    // Item 2 inherits the archive-wide level 9 while using its own algorithm.
    assertEquals(9, r.getFiles().item(2).getCompressionLevel());
    assertEquals(ZIPFile.eaAESMaximum, r.getFiles().item(2).getEncryptionAlgorithm());
    byte[] plain = GzipTest.tool("unzip", "-p", "-P", "secret", dir.resolve("own.zip").toString(), "own/a.txt");
    if (plain != null) assertEquals(big, new String(plain));
  }

  @Test
  void readsStandardTool() throws Exception {
    file("t/one.txt", "one");
    file("t/deep/two.txt", "two");
    // The archive is built by the external zip program with a password, run through sh so that cd
    // applies first.
    byte[] made = GzipTest.tool("sh", "-c", "cd " + dir + " && zip -q -r -P pw t.zip t");
    // Without the external tool or its output file, the test returns early and passes.
    if (made == null || !Files.exists(dir.resolve("t.zip"))) return;
    Zip r = zip(null);
    r.setArchiveFile(dir.resolve("t.zip").toString());
    r.scan();
    assertTrue(names(r).containsAll(List.of("t/one.txt", "t/deep/two.txt")), names(r).toString());
    r.setPassword("pw");
    r.setExtractToPath(dir.resolve("out").toString());
    // The wildcard limits extraction to entries under t/deep, so one.txt must stay absent.
    r.extract("t/deep/*");
    assertEquals("two", Files.readString(dir.resolve("out/t/deep/two.txt")));
    assertFalse(Files.exists(dir.resolve("out/t/one.txt")));
  }

  @Test
  void refusals() throws Exception {
    Zip z = zip(null);
    z.setCompressionMethod(Zip.cmPPMd);
    z.getFiles().add(new ZIPFile("a.txt"));
    z.getFiles().item(0).setInputData("a");
    // PPMd is accepted as a setting, but compressing with it fails with 101.
    assertEquals(101, assertThrows(TelriFenException.class, () -> z.compress()).getCode());
    // Level 10 is outside the accepted range and is refused at once with the same code.
    assertEquals(101, assertThrows(TelriFenException.class, () -> z.setCompressionLevel(10)).getCode());
    Zip bad = zip(null);
    bad.setZipData(new byte[] { 'P', 'K', 3, 4, 0, 0 });
    // A truncated six-byte input fails the scan with 104.
    assertEquals(104, assertThrows(TelriFenException.class, () -> bad.scan()).getCode());
  }
}
