/*
 * Builds, rewrites, lists and unpacks tar archives for the engine's shared file list, and
 * includeFiles, compress, append, delete, scan and extraction each hold the shared lock while they
 * run. All writing goes through writeArchive. compress gives it only the listed entries. append
 * and delete first load the old archive into memory, copy its entries (minus those matching a
 * delete pattern), add any new ones, and only then send the result to the output. Reading goes
 * through readTar and next, which detect gzip by its leading bytes and report any parse failure as
 * ERR_FORMAT. scan rebuilds the file list from the headers, and extractMatching feeds entries one
 * at a time to extractEach.
 */
package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * Engine of Tar on the tar streams of commons-compress. compress writes the Files list (data from
 * InputData, the input stream or the file DecompressedName; permissions as an octal string such as
 * "644"; symbolic and hard links; dates in seconds since 1970), gzip-compressed with
 * UseGzipCompression. The archive to read (ArchiveInputStream, else the data set in memory, else
 * ArchiveFile; gzip-compressed or not) is read whole into memory; delete and append rewrite it
 * into ArchiveOutputStream, else ArchiveFile. File patterns use * and ?, several joined by "|".
 * Where no archive output is given, the archive reaches the user through the Progress events.
 */
public class TarEngine extends MultiFileEngine {

  public boolean initializing = false;

  /**
   * Receives the begin, end, error, overwrite and progress events for every entry that is written
   * or extracted.
   */
  private final TarEventSink sink;
  /**
   * Applies only to writing: append also gzips when the old archive was gzipped, and delete keeps
   * the old archive's compression whatever this flag says.
   */
  private boolean useGzipCompression = false;
  /**
   * Handed to loadArchive by load; append also counts a non-null value as an existing archive to
   * extend.
   */
  private byte[] tarData = null;

  public TarEngine(TarEventSink sink, Object lock) {
    super(lock);
    this.sink = sink;
  }

  public boolean needsGuiInfo() {
    return false;
  }

  public void setEventError(CoreException e) {
    callbackError = e;
  }

  public boolean isUseGzipCompression() {
    return useGzipCompression;
  }

  public void setUseGzipCompression(boolean value) throws CoreException {
    useGzipCompression = value;
  }

  public void setTarData(byte[] value) throws CoreException {
    tarData = value;
    archiveChanged();
  }

  /**
   * Returns both Tar settings to their defaults as well, so a reused engine neither gzips nor
   * reads stale in-memory data.
   */
  @Override
  public void reset() throws CoreException {
    super.reset();
    useGzipCompression = false;
    tarData = null;
  }

  /**
   * Keeps the I/O message and the code that codeOf assigns to it.
   */
  private CoreException fail(IOException e) {
    return new CoreException(e, codeOf(e), e.getMessage());
  }

  /**
   * Only adds TarEntry records for matching files and touches no archive; a null pattern counts as
   * empty and entries get no path prefix.
   */
  public void includeFiles(String patterns) throws CoreException {
    synchronized (lock) {
      try {
        files.addAll(collect(patterns == null ? "" : patterns, "", TarEntry::new));
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  // ---- writing

  private TarArchiveOutputStream openTar(OutputStream out, boolean gzip) throws IOException {
    // With gzip on, the tar stream sits over a gzip stream, so closing the tar stream also
    // finishes the gzip data.
    TarArchiveOutputStream tar = new TarArchiveOutputStream(gzip ? new GzipCompressorOutputStream(out) : out, getEncoding());
    // POSIX headers let names over 100 characters and sizes or ids too large for the octal header
    // fields be stored instead of failing.
    tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
    tar.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
    return tar;
  }

  /** The stream that the new archive goes to, reporting what is written through Progress. */
  private OutputStream archiveOutput(String[] current) throws IOException {
    // current is a one-element array that writeArchive updates, so each progress event names the
    // entry being written at that moment.
    return new EventOutputStream(openArchiveOutput(false),
        (data, n) -> sink.fireProgress(data, current[0], n, 0), archiveOutputStream == null);
  }

  /** Writes one entry; its data comes from InputData, the input stream or the file. */
  private void writeEntry(TarArchiveOutputStream tar, TarEntry e) throws IOException {
    // An empty decompressedName means no source file; otherwise the stored name can fall back to
    // the file's own name, e.g. "/tmp/a.txt" with no compressedName is stored as "a.txt".
    File src = e.decompressedName.length() > 0 ? new File(e.decompressedName) : null;
    String name = e.compressedName.length() > 0 ? e.compressedName : src != null ? src.getName() : "";
    if (name.length() == 0) throw failure(ERR_NO_INPUT, "An entry has neither a name nor a file.");
    TarArchiveEntry t;
    InputStream in = null;
    // Link names are checked before any data, and a symbolic link wins over a hard link, so such
    // an entry never carries content.
    if (e.symLinkName.length() > 0) {
      t = new TarArchiveEntry(name, TarConstants.LF_SYMLINK);
      t.setLinkName(e.symLinkName);
    } else if (e.hardLinkName.length() > 0) {
      t = new TarArchiveEntry(name, TarConstants.LF_LINK);
      t.setLinkName(e.hardLinkName);
    } else if (name.endsWith("/") || (e.inputData == null && e.inputStream == null && src != null && src.isDirectory())) {
      t = new TarArchiveEntry(name.endsWith("/") ? name : name + "/");
    } else {
      t = new TarArchiveEntry(name);
      byte[] data = e.inputData;
      // Stream data is read fully into memory because the header must state the size before the
      // data follows.
      if (data == null && e.inputStream != null) data = e.inputStream.readAllBytes();
      if (data != null) {
        t.setSize(data.length);
        in = new ByteArrayInputStream(data);
      } else {
        if (src == null || !src.isFile()) throw failure(ERR_NOT_FOUND, "File not found: " + (src == null ? name : src.getPath()));
        t.setSize(src.length());
        in = new FileInputStream(src);
      }
    }
    int perms = -1;
    if (e.permissions.length() > 0) {
      try {
        // Parsed as octal and masked to the permission, setuid, setgid and sticky bits, e.g. "644"
        // gives 0644 and "100755" gives 0755; text such as "9" is rejected.
        perms = Integer.parseInt(e.permissions, 8) & 07777;
      } catch (NumberFormatException x) {
        if (in != null) in.close();
        throw failure(ERR_VALUE, "Invalid permissions: " + e.permissions);
      }
    } else if (src != null && src.exists() && in instanceof FileInputStream) {
      perms = modeOf(src.toPath());
    }
    // Only the low twelve bits are replaced, keeping the file-type bits the entry constructor set.
    if (perms >= 0) t.setMode((t.getMode() & ~07777) | perms);
    // Seconds since 1970: an explicit date wins, then the file's modification time, then now; the
    // header field takes milliseconds, hence the scaling.
    long date = e.compressedDate > 0 ? e.compressedDate : src != null && src.exists() ? src.lastModified() / 1000 : System.currentTimeMillis() / 1000;
    t.setModTime(date * 1000);
    // The source stream is closed even if writing fails, while closeArchiveEntry runs only after
    // success.
    try {
      tar.putArchiveEntry(t);
      if (in != null) pump(in, tar);
    } finally {
      if (in != null) in.close();
    }
    tar.closeArchiveEntry();
  }

  private static int modeOf(Path p) {
    try {
      int m = 0;
      for (PosixFilePermission x : Files.getPosixFilePermissions(p))
        m |= 0400 >> x.ordinal();
      return m;
    } catch (IOException | UnsupportedOperationException e) {
      // -1 tells writeEntry to keep the entry's default mode, as on file systems without POSIX
      // permissions.
      return -1;
    }
  }

  /** Writes entries as the new archive, after the raw entries kept from the old one. */
  private void writeArchive(List<TarEntry> entries, byte[] keep, String deleted, boolean gzip) throws IOException {
    aborted = false;
    String[] current = { "" };
    ByteArrayOutputStream copy = new ByteArrayOutputStream();
    // Buffering the rewrite in memory means no output is opened until every entry is written, so a
    // failure midway leaves the existing output untouched.
    boolean toMemory = keep != null;
    OutputStream out = toMemory ? copy : archiveOutput(current);
    TarArchiveOutputStream tar = openTar(out, gzip);
    try {
      if (keep != null) {
        TarArchiveInputStream old = readTar(keep);
        TarArchiveEntry t;
        while ((t = next(old)) != null) {
          // Matching entries are dropped, and the others are copied with their header and data as
          // stored, without touching the source files.
          if (deleted != null && matches(deleted, t.getName())) continue;
          tar.putArchiveEntry(t);
          pump(old, tar);
          tar.closeArchiveEntry();
        }
      }
      for (int i = 0; i < entries.size(); i++) {
        TarEntry e = entries.get(i);
        current[0] = e.compressedName;
        boolean[] skip = { false };
        // skip[0] is an out-parameter the sink may set to leave this entry out; a skipped entry
        // gets no fireEndFile.
        sink.fireBeginFile(i, skip);
        checkState();
        if (skip[0]) continue;
        try {
          writeEntry(tar, e);
        } catch (CodedIOException x) {
          // Only a missing source file can be passed over, and only when ignored returns true for
          // it; any other failure ends the whole write.
          if (x.code != ERR_NOT_FOUND || !ignored(x, i, e.compressedName, sink::fireError)) throw x;
          continue;
        }
        sink.fireEndFile(i);
        checkState();
      }
    } finally {
      // Closing writes the tar end records and finishes any gzip data, even after a failure.
      tar.close();
    }
    if (toMemory) {
      // The old archive was read whole, so it may now be written over.
      byte[] result = copy.toByteArray();
      OutputStream o = archiveOutput(current);
      try {
        o.write(result);
      } finally {
        o.close();
      }
      archive = result;
    }
  }

  /**
   * Casts every element, so files must hold only TarEntry objects.
   */
  private List<TarEntry> entries() {
    List<TarEntry> list = new ArrayList<TarEntry>();
    for (Object o : files) list.add((TarEntry) o);
    return list;
  }

  /**
   * Writes a fresh archive from the listed entries alone; contents of any existing archive are not
   * kept.
   */
  public void compress() throws CoreException {
    synchronized (lock) {
      try {
        writeArchive(entries(), null, null, useGzipCompression);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void append(String pattern, String relativePath) throws CoreException {
    synchronized (lock) {
      try {
        // relativePath becomes a prefix ending in "/", e.g. "docs" and "docs/" both give "docs/".
        String prefix = relativePath == null || relativePath.length() == 0 ? "" : relativePath.endsWith("/") ? relativePath : relativePath + "/";
        List<TarEntry> added = collect(pattern == null ? "" : pattern, prefix, TarEntry::new);
        // With no archive stream, data or file the old contents are empty, so append starts a new
        // archive.
        byte[] old = archiveInputStream != null || tarData != null || new File(archiveFile).isFile() ? load() : new byte[0];
        // The result is gzipped if requested or if the old archive was, so appending keeps
        // existing compression.
        writeArchive(added, old, null, useGzipCompression || gzipped(old));
        // The file list is extended only once the write has succeeded.
        files.addAll(added);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void delete(String names) throws CoreException {
    synchronized (lock) {
      try {
        byte[] old = load();
        // No new entries are added and the old archive's compression is kept; a null pattern
        // counts as empty.
        writeArchive(new ArrayList<TarEntry>(), old, names == null ? "" : names, gzipped(old));
        // Walking from the end keeps indexes valid while removing, and the list is filtered with
        // the same pattern as the archive.
        for (int i = files.size() - 1; i >= 0; i--)
          if (matches(names == null ? "" : names, ((TarEntry) files.get(i)).compressedName)) files.remove(i);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  // ---- reading

  private byte[] load() throws IOException {
    return loadArchive(tarData);
  }

  private static boolean gzipped(byte[] b) {
    // Gzip data starts with 0x1f 0x8b; input of two bytes or fewer counts as plain tar.
    return b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b;
  }

  private TarArchiveInputStream readTar(byte[] b) throws IOException {
    InputStream in = new ByteArrayInputStream(b);
    try {
      // true makes the gzip stream read concatenated gzip members as one stream; the constructor
      // reads the gzip header, so a bad header fails here.
      if (gzipped(b)) in = FileCompressorEngine.formatErrors(new GzipCompressorInputStream(in, true));
    } catch (IOException e) {
      throw new CodedIOException(ERR_FORMAT, "Invalid gzip data: " + e.getMessage(), e);
    }
    return new TarArchiveInputStream(in, getEncoding());
  }

  /** The next entry; a failure to read the archive is reported as ERR_FORMAT. */
  private static TarArchiveEntry next(TarArchiveInputStream tar) throws IOException {
    try {
      return tar.getNextEntry();
    } catch (IOException | IllegalArgumentException e) {
      throw new CodedIOException(ERR_FORMAT, "Invalid tar data: " + e.getMessage(), e);
    }
  }

  /**
   * Tar stores data uncompressed, so both sizes equal the header size; the date goes back to
   * seconds and the mode to octal text, e.g. 0100644 gives "644".
   */
  private static TarEntry record(TarArchiveEntry t) {
    TarEntry e = new TarEntry(t.getName());
    e.compressedSize = t.getSize();
    e.decompressedSize = t.getSize();
    e.compressedDate = t.getModTime().getTime() / 1000;
    e.permissions = Integer.toOctalString(t.getMode() & 07777);
    if (t.isSymbolicLink()) e.symLinkName = t.getLinkName();
    if (t.isLink()) e.hardLinkName = t.getLinkName();
    return e;
  }

  public void scan() throws CoreException {
    synchronized (lock) {
      try {
        TarArchiveInputStream tar = readTar(load());
        List<TarEntry> found = new ArrayList<TarEntry>();
        TarArchiveEntry t;
        while ((t = next(tar)) != null)
          found.add(record(t));
        // The list is replaced only after the whole archive has parsed, so a damaged archive
        // leaves it unchanged.
        files.clear();
        files.addAll(found);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void extract(String names) throws CoreException {
    extractMatching(names == null ? "" : names);
  }

  public void extractAll() throws CoreException {
    extractMatching(null);
  }

  private void extractMatching(String names) throws CoreException {
    synchronized (lock) {
      aborted = false;
      try {
        TarArchiveInputStream tar = readTar(load());
        // One-element holder shared by the reader's next and extract; extract must follow its
        // matching next, as the stream then sits at that entry's data.
        TarArchiveEntry[] t = { null };
        extractEach(names, new EntryReader() {
          public String next() throws IOException {
            t[0] = TarEngine.next(tar);
            return t[0] == null ? null : t[0].getName();
          }

          public void extract(int index) throws IOException {
            extractEntry(tar, t[0], index);
          }
        }, sink::fireError);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  private void extractEntry(TarArchiveInputStream tar, TarArchiveEntry t, int index) throws IOException {
    boolean[] skip = { false };
    sink.fireBeginFile(index, skip);
    checkState();
    if (skip[0]) return;
    File target = resolve(extractToPath, t.getName());
    if (t.isDirectory()) {
      // Directories skip the overwrite check and are created with any missing parents.
      target.mkdirs();
    } else {
      target = checkTarget(target, overwriteFiles, (name, ow) -> sink.fireOverwrite(name, ow));
      // A null target means the entry is not written, so it also gets no mode, date or
      // fireEndFile.
      if (target == null) return;
      Path p = target.toPath();
      if (t.isSymbolicLink()) {
        // An existing file at the target is removed first because createSymbolicLink and
        // createLink fail when the path exists.
        Files.deleteIfExists(p);
        // The symbolic link target is kept as stored, while a hard link's target is resolved under
        // extractToPath because it must name a file already extracted.
        Files.createSymbolicLink(p, new File(t.getLinkName()).toPath());
      } else if (t.isLink()) {
        Files.deleteIfExists(p);
        Files.createLink(p, resolve(extractToPath, t.getLinkName()).toPath());
      } else {
        writeFile(tar, target, t.getName(), t.getSize(), sink);
      }
    }
    // Symbolic links are left alone here because these calls follow the link and would change its
    // target instead.
    if (!t.isSymbolicLink()) {
      setMode(target.toPath(), t.getMode() & 07777);
      Files.setLastModifiedTime(target.toPath(), FileTime.fromMillis(t.getModTime().getTime()));
    }
    sink.fireEndFile(index);
    checkState();
  }

  private static void setMode(Path p, int mode) {
    try {
      Set<PosixFilePermission> set = java.util.EnumSet.noneOf(PosixFilePermission.class);
      for (PosixFilePermission x : PosixFilePermission.values())
        if ((mode & (0400 >> x.ordinal())) != 0) set.add(x);
      Files.setPosixFilePermissions(p, set);
    } catch (IOException | UnsupportedOperationException e) {
      // a file system without POSIX permissions keeps its own
    }
  }

}
