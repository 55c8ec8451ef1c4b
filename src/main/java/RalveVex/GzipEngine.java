/*
 * Compresses one input into gzip members or, with method 1, into the .Z format through
 * LzwOutputStream, and reads such archives back member by member. compress and append share write,
 * which builds the gzip header from the settings and records the name and date it used. Reading
 * holds the whole archive in memory through loadMember, with position marking the next member:
 * scan decodes that member only to measure it, while extract and extractAll decode it and move
 * position on. compress, append, scan and both extracts run under the shared lock.
 */
package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

/**
 * Engine of Gzip on the gzip streams of commons-compress. compress writes one member with its
 * stored name, date and level (or, by the LZC method, a .Z file); append adds a member. The
 * archive is read whole into memory and taken member by member: scan reads the current member's
 * name, date (seconds since 1970) and size, extract writes it out and moves on, extractAll writes
 * all the rest as one output. A .Z file is read too, as one member.
 */
public class GzipEngine extends FileCompressorEngine {

  /**
   * The deflate level for gzip members; the setter accepts only 1 to 9, and reset restores 4.
   */
  private int compressionLevel = 4;
  /**
   * 0 writes gzip members and 1 writes the .Z format; the setter rejects any other value.
   */
  private int compressionMethod = 0;
  private String fileCompressedName = "";
  /**
   * Seconds since 1970, from the header read or written last; it is 0 for a .Z member.
   */
  private long fileCompressedDate = 0;
  private long fileDecompressedSize = 0;
  private byte[] gzipData = null;

  public GzipEngine(GzipEventSink sink, Object lock) {
    super(sink, lock);
  }

  public boolean needsGuiCheck() {
    return false;
  }

  public void setCallbackError(EngineException e) {
    callbackError = e;
  }

  public String getCharset() {
    return getEncoding();
  }

  public int getCompressionLevel() {
    return compressionLevel;
  }

  public void setCompressionLevel(int value) throws EngineException {
    if (value < 1 || value > 9) throw new EngineException(ERR_VALUE, "Compression level must be 1 to 9.");
    compressionLevel = value;
  }

  public int getCompressionMethod() {
    return compressionMethod;
  }

  public void setCompressionMethod(int value) throws EngineException {
    if (value != 0 && value != 1) throw new EngineException(ERR_VALUE, "Compression method must be 0 or 1.");
    compressionMethod = value;
  }

  public String getFileCompressedName() {
    return fileCompressedName;
  }

  public void setFileCompressedName(String value) throws EngineException {
    fileCompressedName = value == null ? "" : value;
  }

  public long getFileCompressedDate() {
    return fileCompressedDate;
  }

  public long getFileDecompressedSize() {
    return fileDecompressedSize;
  }

  public void setGzipData(byte[] value) throws EngineException {
    gzipData = value;
    // archiveChanged sets position back to 0, so new data is read from its first member.
    archiveChanged();
  }

  public boolean hasMoreData() {
    return hasMoreData(gzipData);
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    gzipData = null;
    compressionLevel = 4;
    compressionMethod = 0;
    fileCompressedName = "";
    fileCompressedDate = 0;
    fileDecompressedSize = 0;
  }

  public void compress() throws EngineException {
    write(false);
  }

  public void append() throws EngineException {
    write(true);
  }

  private void write(boolean append) throws EngineException {
    synchronized (lock) {
      try {
        if (compressionMethod == 1) {
          // The .Z path writes no name or date, so FileCompressedName and FileCompressedDate keep
          // their earlier values.
          compressWith(out -> new LzwOutputStream(out), append);
          return;
        }
        GzipParameters p = new GzipParameters();
        p.setCompressionLevel(compressionLevel);
        File src = sourceFile();
        // A set FileCompressedName wins, then the source file's name; with a stream or in-memory
        // data and no name, the header carries none.
        String name = fileCompressedName.length() > 0 ? fileCompressedName : src != null ? src.getName() : "";
        if (name.length() > 0) p.setFileName(name);
        // The header date is the source file's modification time, else the current time.
        p.setModificationInstant(src != null && src.isFile() ? Instant.ofEpochMilli(src.lastModified()) : Instant.now());
        compressWith(out -> new GzipCompressorOutputStream(out, p), append);
        fileCompressedName = name;
        fileCompressedDate = p.getModificationInstant().getEpochSecond();
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  private boolean lzc() {
    // At least three bytes must remain and the first two must be 1F 9D, the magic that
    // LzwOutputStream writes.
    return archive.length - position >= 3 && (archive[position] & 0xff) == 0x1f && (archive[position + 1] & 0xff) == 0x9d;
  }

  /** Opens the member at the current position; its header fills the name and date. */
  private InputStream openMember(ByteArrayInputStream in) throws IOException {
    try {
      if (lzc()) {
        // archiveBaseName compares in lower case, so an archive named data.Z yields data, while
        // any other ending yields an empty name.
        fileCompressedName = archiveBaseName(".z");
        fileCompressedDate = 0;
        return new ZCompressorInputStream(in);
      }
      // With false the stream stops at the end of this member, leaving the bytes after it for the
      // next member.
      GzipCompressorInputStream g = new GzipCompressorInputStream(in, false);
      GzipParameters p = g.getMetaData();
      fileCompressedName = p.getFileName() == null ? "" : p.getFileName();
      fileCompressedDate = p.getModificationInstant() == null ? 0 : p.getModificationInstant().getEpochSecond();
      return g;
    } catch (IOException e) {
      throw new CodedIOException(ERR_FORMAT, "Invalid gzip data: " + e.getMessage(), e);
    }
  }

  public void scan() throws EngineException {
    synchronized (lock) {
      try {
        loadMember(gzipData);
        InputStream m = formatErrors(openMember(new ByteArrayInputStream(archive, position, archive.length - position)));
        // The member is decoded only to count its bytes; position does not move, so a repeated
        // scan measures the same member.
        fileDecompressedSize = m.transferTo(java.io.OutputStream.nullOutputStream());
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void extract() throws EngineException {
    extractMembers(false);
  }

  public void extractAll() throws EngineException {
    extractMembers(true);
  }

  private void extractMembers(boolean all) throws EngineException {
    synchronized (lock) {
      try {
        loadMember(gzipData);
        int start = position;
        ByteArrayInputStream in = new ByteArrayInputStream(archive, position, archive.length - position);
        InputStream first = openMember(in);
        String name = fileCompressedName.length() > 0 ? fileCompressedName : archiveBaseName(".gz");
        // The current member; at its end, the next one too when all are wanted.
        InputStream data = new InputStream() {
          InputStream member = first;
          long size = 0;

          @Override
          public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
          }

          @Override
          public int read(byte[] b, int off, int len) throws IOException {
            while (member != null) {
              int n = member.read(b, off, len);
              if (n >= 0) {
                size += n;
                return n;
              }
              // The bytes the ByteArrayInputStream has not yet handed out give where the member
              // just finished ends.
              position = archive.length - in.available();
              // size is never reset, so with all set fileDecompressedSize is the total of every
              // member decoded so far.
              fileDecompressedSize = size;
              member = all && position < archive.length ? openMember(in) : null;
            }
            return -1;
          }
        };
        // The percentage counts compressed bytes from start: for a 1000-byte archive, start 200
        // and 300 bytes unread, consumed is 1000 - 300 - 200 = 500 of 800, which gives 62 percent.
        extractTo(data, name, () -> archive.length - in.available() - start, archive.length - start);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

}
