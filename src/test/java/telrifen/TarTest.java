package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

class TarTest {

  @TempDir
  Path dir;

  static class Collector extends DefaultTarEventListener {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    List<String> overwrites = new ArrayList<String>();

    public void progress(TarProgressEvent e) {
      data.writeBytes(e.data);
    }

    public void overwrite(TarOverwriteEvent e) {
      overwrites.add(e.filename);
    }
  }

  static Tar tar(Collector c) throws Exception {
    Tar t = LicenseGate.pass(new Tar());
    if (c != null) t.addTarEventListener(c);
    return t;
  }

  Path file(String name, String text, String perms) throws Exception {
    Path p = dir.resolve(name);
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
    Files.setPosixFilePermissions(p, PosixFilePermissions.fromString(perms));
    return p;
  }

  static List<String> names(Tar t) {
    List<String> n = new ArrayList<String>();
    for (int i = 0; i < t.getFiles().size(); i++) n.add(t.getFiles().item(i).getCompressedName());
    return n;
  }

  @Test
  void createScanExtract() throws Exception {
    file("src/a.txt", "alpha", "rw-r-----");
    file("src/sub/b.sh", "#!/bin/sh\necho b\n", "rwxr-xr-x");
    file("src/skip.log", "not wanted", "rw-r--r--");
    Tar t = tar(null);
    t.setExcludedFiles("*.log");
    t.includeFiles(dir.resolve("src").toString() + "/*");
    TARFile notes = new TARFile("notes.txt", "from memory");
    notes.setPermissions("600");
    TARFile link = new TARFile("link");
    link.setSymLinkName("a.txt");
    t.getFiles().add(notes);
    t.getFiles().add(link);
    t.setArchiveFile(dir.resolve("x.tar").toString());
    t.compress();
    byte[] listing = GzipTest.tool("tar", "-tvf", dir.resolve("x.tar").toString());
    if (listing != null) assertTrue(new String(listing).matches("(?s)-rw-r----- .* a\\.txt\n.*-rwxr-xr-x .* sub/b\\.sh\n.*"), new String(listing));

    Tar r = tar(null);
    r.setArchiveFile(dir.resolve("x.tar").toString());
    r.scan();
    assertEquals(List.of("a.txt", "sub/b.sh", "notes.txt", "link"), names(r));
    assertEquals("640", r.getFiles().item(0).getPermissions());
    assertEquals("755", r.getFiles().item(1).getPermissions());
    assertEquals(5, r.getFiles().item(0).getDecompressedSize());
    assertEquals("a.txt", r.getFiles().item(3).getSymLinkName());
    r.setExtractToPath(dir.resolve("out").toString());
    r.extractAll();
    assertEquals("alpha", Files.readString(dir.resolve("out/a.txt")));
    assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.resolve("out/sub/b.sh"))));
    assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.resolve("out/notes.txt"))));
    assertEquals("alpha", Files.readString(dir.resolve("out/link")));
    assertTrue(Files.isSymbolicLink(dir.resolve("out/link")));
  }

  @Test
  void gzipDeleteAppendInMemory() throws Exception {
    file("src/a.txt", "alpha", "rw-r--r--");
    file("src/b.txt", "beta", "rw-r--r--");
    Path extra = file("more/extra.txt", "extra", "rw-r--r--");
    Tar t = tar(null);
    t.setUseGzipCompression(true);
    t.includeFiles(dir.resolve("src/a.txt") + "|" + dir.resolve("src/b.txt"));
    t.setArchiveFile(dir.resolve("x.tar.gz").toString());
    t.compress();
    t.delete("a.txt");
    t.append(extra.toString(), "docs");
    byte[] listing = GzipTest.tool("tar", "-tzf", dir.resolve("x.tar.gz").toString());
    if (listing != null) assertEquals("b.txt\ndocs/extra.txt\n", new String(listing));

    // Read from memory, and written to memory through the Progress events.
    Collector c = new Collector();
    Tar m = tar(c);
    m.setTarData(Files.readAllBytes(dir.resolve("x.tar.gz")));
    m.scan();
    assertEquals(List.of("b.txt", "docs/extra.txt"), names(m));
    m.setExtractToPath(dir.resolve("out").toString());
    m.extract("docs/*");
    assertEquals("extra", Files.readString(dir.resolve("out/docs/extra.txt")));
    assertFalse(Files.exists(dir.resolve("out/b.txt")));
    Tar w = tar(c);
    c.data.reset();
    w.getFiles().add(new TARFile("one.txt", "1"));
    w.getFiles().add(new TARFile("two.txt", "2"));
    w.compress();
    Tar back = tar(null);
    back.setTarData(c.data.toByteArray());
    back.scan();
    assertEquals(List.of("one.txt", "two.txt"), names(back));
  }

  @Test
  void mistakes() throws Exception {
    file("src/a.txt", "new", "rw-r--r--");
    Tar t = tar(null);
    t.includeFiles(dir.resolve("src/a.txt").toString());
    t.setArchiveFile(dir.resolve("x.tar").toString());
    t.compress();

    // OverwriteFiles off: the Overwrite event fires and the existing file stays.
    Collector c = new Collector();
    Tar r = tar(c);
    r.setArchiveFile(dir.resolve("x.tar").toString());
    r.setOverwriteFiles(false);
    file("out/a.txt", "old", "rw-r--r--");
    r.setExtractToPath(dir.resolve("out").toString());
    r.extractAll();
    assertEquals(1, c.overwrites.size());
    assertEquals("old", Files.readString(dir.resolve("out/a.txt")));
    assertEquals(109, assertThrows(TelriFenException.class, () -> r.extract("missing.txt")).getCode());

    Tar bad = tar(null);
    bad.setTarData(new byte[] { 0x1f, (byte) 0x8b, 8, 0, 1, 2, 3 });
    assertEquals(104, assertThrows(TelriFenException.class, () -> bad.scan()).getCode());
  }

  @Test
  void refusedEntryLeavesItsFileClosed() throws Exception {
    Path a = file("src/a.txt", "alpha", "rw-r--r--").toRealPath();
    Tar t = tar(null);
    t.includeFiles(a.toString());
    t.getFiles().item(0).setPermissions("rw-");
    t.setArchiveFile(dir.resolve("x.tar").toString());
    assertEquals(101, assertThrows(TelriFenException.class, () -> t.compress()).getCode());
    List<Path> fds;
    try (Stream<Path> s = Files.list(Path.of("/proc/self/fd"))) {
      fds = s.toList();
    }
    for (Path fd : fds) {
      try {
        assertNotEquals(a, Files.readSymbolicLink(fd));
      } catch (IOException e) {
        // closed meanwhile
      }
    }
  }
}
