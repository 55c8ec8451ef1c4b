/*
 * Runs 7z reading and writing through commons-compress, with each reading and writing operation
 * working on a whole archive held as a byte array and opened over an in-memory channel. scan and
 * extract step through entries with next, which turns library failures into coded errors through
 * readError. compress, appendFiles, update and delete gather the kept entries with oldItems and
 * the Files entries with item. writeArchive then builds the new archive in memory, fires BeginFile
 * and EndFile only for the Files entries, streams the bytes to the archive output and keeps them
 * as archive. These operations run under lock.
 */
package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;
import org.tukaani.xz.LZMA2Options;

/**
 * Engine of Sevenzip on the 7z reader and writer of commons-compress (with xz for LZMA). compress
 * writes the Files list (data from InputData, the input stream or the file DecompressedName) with
 * CompressionMethod at CompressionLevel (the LZMA preset, the bzip2 block size or the deflate
 * level; Delta is a delta filter before LZMA2), and with a Password encrypted by AES-256. The
 * archive to read (ArchiveInputStream, else the data set in memory, else ArchiveFile) is read whole
 * into memory; appendFiles, update and delete rewrite it whole into ArchiveOutputStream, else
 * ArchiveFile. Where no archive output is given, the archive reaches the user through the Progress
 * events. Dates are seconds since 1970; a 7z archive keeps no compressed size per file, so scan
 * leaves CompressedSize at 0. A file's own CompressionMethod and CompressionLevel win over the
 * component's where set.
 */
public class SevenzipCore extends MultiFileEngine {

  public boolean initializing = false;

  /**
   * A CompressionMethod value indexes this array: 0 LZMA, 1 BZIP2, 2 Delta, 3 COPY, 4 DEFLATE and
   * 5 LZMA2. record maps methods back to a value by the same position.
   */
  private static final SevenZMethod[] METHODS = { SevenZMethod.LZMA, SevenZMethod.BZIP2, SevenZMethod.DELTA_FILTER,
      SevenZMethod.COPY, SevenZMethod.DEFLATE, SevenZMethod.LZMA2 };

  private final SevenzipEventSink sink;
  /**
   * The defaults are level 3 and method 0 (LZMA); reset restores both.
   */
  private int compressionLevel = 3;
  private int compressionMethod = 0;
  private String password = "";
  private byte[] sevenZipData = null;

  public SevenzipCore(SevenzipEventSink sink, Object lock) {
    super(lock);
    this.sink = sink;
  }

  public boolean checksGuiAvailable() {
    return false;
  }

  public void setEventError(CoreException e) {
    callbackError = e;
  }

  public String getCharset() {
    return getEncoding();
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int value) throws CoreException {
    // 0 to 9 is the range of the xz LZMA presets; bzip2 and deflate raise 0 to 1 in methods().
    if (value < 0 || value > 9) throw new CoreException(ERR_VALUE, "Compression level must be 0 to 9.");
    compressionLevel = value;
  }

  public int getCompressionMethod() {
    return compressionMethod;
  }

  public void setCompressionMethod(int value) throws CoreException {
    if (value < 0 || value >= METHODS.length) throw new CoreException(ERR_VALUE, "Invalid compression method: " + value);
    compressionMethod = value;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String value) throws CoreException {
    password = value == null ? "" : value;
  }

  public void setSevenZipData(byte[] value) throws CoreException {
    // Held as the in-memory archive source that load passes to loadArchive.
    sevenZipData = value;
    archiveChanged();
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    compressionLevel = 3;
    compressionMethod = 0;
    password = "";
    sevenZipData = null;
  }

  private CoreException fail(IOException e) {
    return new CoreException(e, codeOf(e), e.getMessage());
  }

  // ---- reading

  private byte[] load() throws IOException {
    return loadArchive(sevenZipData);
  }

  private SevenZFile open(byte[] b) throws IOException {
    try {
      SevenZFile.Builder builder = SevenZFile.builder().setSeekableByteChannel(new SeekableInMemoryByteChannel(b));
      // The password is given as chars only when it is non-empty.
      if (password.length() > 0) builder.setPassword(password.toCharArray());
      return builder.get();
    } catch (IOException | RuntimeException e) {
      throw readError(e);
    }
  }

  /** A failure to read: with a password given, most likely a wrong one. */
  private CodedIOException readError(Exception e) {
    // An error that already has a code passes through. Otherwise a missing password comes first,
    // then any failure while a password is set, then ERR_FORMAT for everything else.
    if (e instanceof CodedIOException) return (CodedIOException) e;
    if (e instanceof PasswordRequiredException) return new CodedIOException(ERR_PASSWORD, "A password is required: " + e.getMessage(), e);
    if (password.length() > 0) return new CodedIOException(ERR_PASSWORD, "Wrong password or invalid 7z data: " + e.getMessage(), e);
    return new CodedIOException(ERR_FORMAT, "Invalid 7z data: " + e.getMessage(), e);
  }

  private static SevenZipFileCore record(SevenZArchiveEntry z) {
    // A folder gets a trailing "/", which is also how item recognizes a folder in Files.
    SevenZipFileCore e = new SevenZipFileCore(z.getName() + (z.isDirectory() && !z.getName().endsWith("/") ? "/" : ""));
    e.decompressedSize = z.getSize();
    // Milliseconds become whole seconds; for example, 5999 ms gives 5.
    e.compressedDate = z.getHasLastModifiedDate() ? z.getLastModifiedDate().getTime() / 1000 : 0;
    e.attributes = z.getHasWindowsAttributes() ? z.getWindowsAttributes() : 0;
    e.crc = z.getHasCrc() ? z.getCrcValue() : 0;
    if (z.getContentMethods() != null) {
      for (SevenZMethodConfiguration m : z.getContentMethods()) {
        // Each known method in the chain overwrites the value, but once Delta (2) is seen it
        // stays. So a Delta then LZMA2 chain reads as 2, the way methods() writes Delta. Methods
        // not in METHODS, such as the AES step of an encrypted entry, are ignored.
        int i = Arrays.asList(METHODS).indexOf(m.getMethod());
        if (i >= 0 && e.compressionMethod != 2) e.compressionMethod = i;
      }
    }
    return e;
  }

  public void scan() throws CoreException {
    synchronized (lock) {
      try (SevenZFile z = open(load())) {
        List<SevenZipFileCore> found = new ArrayList<SevenZipFileCore>();
        SevenZArchiveEntry t;
        while ((t = next(z)) != null) found.add(record(t));
        // Files is replaced only after every entry has been read, so a failure leaves the list as
        // it was.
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
      try (SevenZFile z = open(load())) {
        // This one-element array carries the entry that next() just reached to extract(index), so
        // extractEntry always works on the current entry.
        SevenZArchiveEntry[] t = { null };
        extractEach(names, new EntryReader() {
          public String next() throws IOException {
            t[0] = SevenzipCore.this.next(z);
            return t[0] == null ? null : t[0].getName();
          }

          public void extract(int index) throws IOException {
            extractEntry(z, t[0], index);
          }
        }, sink::fireError);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  @Override
  protected CodedIOException entryError(String name, IOException x) {
    // Entry failures are classified like archive read failures; the name plays no part.
    return readError(x);
  }

  private SevenZArchiveEntry next(SevenZFile z) throws IOException {
    try {
      return z.getNextEntry();
    } catch (IOException | RuntimeException e) {
      throw readError(e);
    }
  }

  private void extractEntry(SevenZFile z, SevenZArchiveEntry t, int index) throws IOException {
    boolean[] skip = { false };
    sink.fireBeginFile(index, skip);
    checkState();
    if (skip[0]) return;
    File target = resolve(extractToPath, t.getName());
    if (t.isDirectory()) {
      target.mkdirs();
    } else {
      // Only files go through checkTarget with overwriteFiles; folders are simply created.
      target = checkTarget(target, overwriteFiles, (name, ow) -> sink.fireOverwrite(name, ow));
      // A declined file returns before its date is set and before EndFile fires.
      if (target == null) return;
      try (InputStream in = z.getInputStream(t)) {
        writeFile(in, target, t.getName(), t.getSize(), sink);
      }
    }
    // The archive's date is applied to folders and files alike, after their contents are written.
    if (t.getHasLastModifiedDate()) Files.setLastModifiedTime(target.toPath(), FileTime.fromMillis(t.getLastModifiedDate().getTime()));
    sink.fireEndFile(index);
    checkState();
  }

  // ---- writing

  /** The method chain of a CompressionMethod at a CompressionLevel. */
  private List<SevenZMethodConfiguration> methods(int compressionMethod, int compressionLevel) throws IOException {
    List<SevenZMethodConfiguration> list = new ArrayList<SevenZMethodConfiguration>();
    SevenZMethod m = METHODS[compressionMethod];
    // Delta means a delta filter with distance 1 followed by LZMA2 at the same level.
    if (m == SevenZMethod.DELTA_FILTER) {
      list.add(new SevenZMethodConfiguration(m, 1));
      m = SevenZMethod.LZMA2;
    }
    if (m == SevenZMethod.LZMA || m == SevenZMethod.LZMA2) {
      try {
        list.add(new SevenZMethodConfiguration(m, new LZMA2Options(compressionLevel)));
      } catch (org.tukaani.xz.UnsupportedOptionsException e) {
        // An LZMA preset the xz library refuses becomes ERR_VALUE.
        throw new CodedIOException(ERR_VALUE, e.getMessage(), e);
      }
    } else if (m == SevenZMethod.BZIP2 || m == SevenZMethod.DEFLATE) {
      // The level is used as the bzip2 block size or the deflate level, with 0 raised to 1; for
      // example, 0 gives 1 and 9 gives 9.
      list.add(new SevenZMethodConfiguration(m, Math.max(1, compressionLevel)));
    } else {
      // COPY takes no options, so the level is ignored.
      list.add(new SevenZMethodConfiguration(m));
    }
    return list;
  }

  /** An entry to write: its name, date, attributes, and its data (or null for a folder). */
  private static class Item {
    SevenZArchiveEntry entry = new SevenZArchiveEntry();
    byte[] data;
    File file;
    /**
     * Null when the entry sets neither its method nor its level. Kept old entries always have null
     * here, so a rewrite compresses them again with the engine's current method.
     */
    List<SevenZMethodConfiguration> methods;  // the file's own, where it sets its method or level
    /**
     * Stays -1 for old entries, and that is what keeps BeginFile and EndFile from firing for them.
     */
    int index = -1;  // in the Files entries written, for the events
  }

  private Item item(SevenZipFileCore e) throws IOException {
    File src = e.decompressedName.length() > 0 ? new File(e.decompressedName) : null;
    // The name falls back to the file name of DecompressedName.
    String name = e.compressedName.length() > 0 ? e.compressedName : src != null ? src.getName() : "";
    if (name.length() == 0) throw failure(ERR_NO_INPUT, "An entry has neither a name nor a file.");
    Item it = new Item();
    // An entry is a folder when its name ends in "/", or when it has no data or stream of its own
    // and its source is an existing directory.
    boolean dir = name.endsWith("/") || (e.inputData == null && e.inputStream == null && src != null && src.isDirectory());
    // The trailing "/" is stripped from the 7z entry name.
    it.entry.setName(name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
    it.entry.setDirectory(dir);
    if (!dir) {
      // Data comes from InputData first, then from the input stream read whole, then from the
      // file, which is read only while writing. Otherwise the entry fails with ERR_NOT_FOUND.
      if (e.inputData != null) it.data = e.inputData;
      else if (e.inputStream != null) it.data = e.inputStream.readAllBytes();
      else if (src != null && src.isFile()) it.file = src;
      else throw failure(ERR_NOT_FOUND, "File not found: " + (src == null ? name : src.getPath()));
    }
    // CompressedDate is in seconds, so 5 gives 5000 ms. Without it, the source file's modification
    // time is used, else the current time.
    long date = e.compressedDate > 0 ? e.compressedDate * 1000 : src != null && src.exists() ? src.lastModified() : System.currentTimeMillis();
    it.entry.setLastModifiedDate(new Date(date));
    // Attributes are written only when they are non-zero.
    if (e.attributes != 0) {
      it.entry.setHasWindowsAttributes(true);
      it.entry.setWindowsAttributes(e.attributes);
    }
    // Either setting of the file's own triggers a chain of its own, and the unset half falls back
    // to the engine's. For example, level 9 alone with engine method 1 gives BZIP2 with block size
    // 9.
    if (e.methodSet || e.levelSet)
      it.methods = methods(e.methodSet ? e.compressionMethod : compressionMethod, e.levelSet ? e.compressionLevel : compressionLevel);
    return it;
  }

  /** The entries of the archive, with their data, to be written again. */
  private List<Item> oldItems(byte[] b, String deleted) throws IOException {
    List<Item> list = new ArrayList<Item>();
    // No existing archive means no old entries, so appendFiles and update then behave like
    // compress.
    if (b.length == 0) return list;
    try (SevenZFile z = open(b)) {
      SevenZArchiveEntry t;
      while ((t = next(z)) != null) {
        // Entries matching deleted are dropped; a null pattern keeps every entry.
        if (deleted != null && matches(deleted, t.getName())) continue;
        Item it = new Item();
        it.entry = t;
        if (!t.isDirectory()) {
          try {
            // The data of every kept entry is read into memory before writing starts.
            it.data = z.getInputStream(t).readAllBytes();
          } catch (IOException e) {
            throw readError(e);
          }
        }
        list.add(it);
      }
    }
    return list;
  }

  /**
   * Writes the old entries kept and the Files entries to add (each in place of the old entry of its
   * name where replace says so) as the new archive.
   */
  private void writeArchive(List<Item> keep, List<SevenZipFileCore> add, boolean replace) throws IOException {
    aborted = false;
    List<Item> items = new ArrayList<Item>(keep);
    List<String> names = new ArrayList<String>();
    // names runs parallel to items, so indexOf finds the position of an old entry to replace.
    for (Item it : keep) names.add(it.entry.getName());
    for (int i = 0; i < add.size(); i++) {
      Item it;
      try {
        it = item(add.get(i));
      } catch (CodedIOException x) {
        // Only an ERR_NOT_FOUND from item can be passed over, and only when ignored says so
        // through fireError. The entry is dropped, and the other entries keep their Files index.
        if (x.code != ERR_NOT_FOUND || !ignored(x, i, add.get(i).compressedName, sink::fireError)) throw x;
        continue;
      }
      it.index = i;
      // With replace, the new entry takes the old one's position; otherwise it is appended, even
      // when an entry of the same name already exists.
      int at = replace ? names.indexOf(it.entry.getName()) : -1;
      if (at >= 0) items.set(at, it);
      else items.add(it);
    }
    SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
    // Holds the name of the entry being written. Since the Progress events fire after the loop,
    // they report the last item's name.
    String[] current = { "" };
    // A password selects the constructor that encrypts the archive.
    try (SevenZOutputFile out = password.length() > 0 ? new SevenZOutputFile(channel, password.toCharArray()) : new SevenZOutputFile(channel)) {
      // This is the archive-wide chain for every entry whose methods field is null.
      out.setContentMethods(methods(compressionMethod, compressionLevel));
      for (Item it : items) {
        int i = it.index;
        current[0] = it.entry.getName();
        if (i >= 0) {
          boolean[] skip = { false };
          sink.fireBeginFile(i, skip);
          checkState();
          // A skipped Files entry is not written at all. Under update, the old entry it replaced
          // is gone as well.
          if (skip[0]) continue;
        }
        // A fresh entry that copies the name, folder flag, date and attributes; the writer works
        // out size and CRC itself.
        SevenZArchiveEntry t = new SevenZArchiveEntry();
        t.setName(it.entry.getName());
        t.setDirectory(it.entry.isDirectory());
        t.setContentMethods(it.methods);
        if (it.entry.getHasLastModifiedDate()) t.setLastModifiedDate(it.entry.getLastModifiedDate());
        if (it.entry.getHasWindowsAttributes()) {
          t.setHasWindowsAttributes(true);
          t.setWindowsAttributes(it.entry.getWindowsAttributes());
        }
        out.putArchiveEntry(t);
        if (!t.isDirectory()) {
          try (InputStream in = it.file != null ? new FileInputStream(it.file) : new ByteArrayInputStream(it.data)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
              out.write(buf, 0, n);
              // The state is checked after each chunk of up to 16 KB.
              checkState();
            }
          }
        }
        out.closeArchiveEntry();
        if (i >= 0) {
          sink.fireEndFile(i);
          checkState();
        }
      }
      out.finish();
    }
    // The channel's backing array can be longer than what was written, so it is trimmed to the
    // channel's size.
    byte[] result = Arrays.copyOf(channel.array(), (int) channel.size());
    OutputStream o = new EventOutputStream(openArchiveOutput(false),
        (data, n) -> sink.fireProgress(data, current[0], n, 0), archiveOutputStream == null);
    try {
      o.write(result);
    } finally {
      o.close();
    }
    // archive is set only after the output has been written, and existing() then counts it as an
    // archive to read.
    archive = result;
  }

  private List<SevenZipFileCore> entries() {
    List<SevenZipFileCore> list = new ArrayList<SevenZipFileCore>();
    for (Object o : files) list.add((SevenZipFileCore) o);
    return list;
  }

  public void includeFiles(String patterns) throws CoreException {
    synchronized (lock) {
      try {
        // The collected entries are appended; Files is not cleared first.
        files.addAll(collect(patterns == null ? "" : patterns, "", SevenZipFileCore::new));
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void compress() throws CoreException {
    synchronized (lock) {
      try {
        writeArchive(new ArrayList<Item>(), entries(), false);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  private byte[] existing() throws IOException {
    // With no archive source at all, an empty array stands for "no archive", so appendFiles and
    // update start a new one.
    return archiveInputStream != null || sevenZipData != null || archive != null || new File(archiveFile).isFile() ? load() : new byte[0];
  }

  public void appendFiles() throws CoreException {
    synchronized (lock) {
      try {
        writeArchive(oldItems(existing(), null), entries(), false);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  /** Writes the Files entries that names match in place of the archive's entries of their name. */
  public void update(String names) throws CoreException {
    synchronized (lock) {
      try {
        List<SevenZipFileCore> add = new ArrayList<SevenZipFileCore>();
        for (SevenZipFileCore e : entries())
          if (names == null || names.length() == 0 || matches(names, e.compressedName)) add.add(e);
        // When nothing matches, nothing is written.
        if (add.isEmpty()) throw failure(ERR_NOT_FOUND, "No entry of Files matches " + names);
        writeArchive(oldItems(existing(), null), add, true);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void delete(String names) throws CoreException {
    synchronized (lock) {
      try {
        String n = names == null ? "" : names;
        writeArchive(oldItems(load(), n), new ArrayList<SevenZipFileCore>(), false);
        // Files entries are removed only after the archive has been written, walking backwards so
        // the remaining indexes stay valid.
        for (int i = files.size() - 1; i >= 0; i--)
          if (matches(n, ((SevenZipFileCore) files.get(i)).compressedName)) files.remove(i);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

}
