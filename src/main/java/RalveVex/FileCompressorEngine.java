package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.LongSupplier;

/**
 * What the one-file compressors (Gzip, Zcompress, Bzip2) share. The input to compress is
 * FileInputStream, else FileInputData, else the file FileDecompressedName; the archive goes to
 * ArchiveOutputStream, else ArchiveFile, else only to the Progress events. The archive to extract
 * is ArchiveInputStream, else the data set in memory, else ArchiveFile; the output goes to
 * FileDecompressedName (under ExtractToPath), else to ExtractToPath under the default name, else
 * only to the Progress events.
 */
public abstract class FileCompressorEngine extends EngineBase {

  public boolean initializing = false;

  protected final ArchiveEventSink sink;
  protected String fileDecompressedName = "";
  protected byte[] fileInputData = null;
  protected transient InputStream fileInputStream = null;
  protected String extractToPath = "";
  protected int position = 0;  // where the next member of the archive begins

  protected FileCompressorEngine(ArchiveEventSink sink, Object lock) {
    super(lock);
    this.sink = sink;
  }

  /** The compressing stream around out. */
  protected interface Codec {
    OutputStream wrap(OutputStream out) throws IOException;
  }

  public String getFileDecompressedName() {
    return fileDecompressedName;
  }

  public void setFileDecompressedName(String value) throws EngineException {
    fileDecompressedName = value == null ? "" : value;
  }

  public byte[] getFileInputData() {
    return fileInputData;
  }

  public void setFileInputData(byte[] value) throws EngineException {
    fileInputData = value;
  }

  public void setFileInputStream(InputStream value) throws EngineException {
    fileInputStream = value;
  }

  public String getExtractToPath() {
    return extractToPath;
  }

  public void setExtractToPath(String value) throws EngineException {
    extractToPath = value == null ? "" : value;
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    fileDecompressedName = "";
    fileInputData = null;
    fileInputStream = null;
    extractToPath = "";
  }

  @Override
  protected void archiveChanged() {
    super.archiveChanged();
    position = 0;
  }

  /** Whether a member remains: in the archive read, else in the data given or the archive source. */
  protected boolean hasMoreData(byte[] data) {
    if (archive != null) return position < archive.length;
    if (data != null) return data.length > 0;
    return archiveInputStream != null || new File(archiveFile).length() > 0;
  }

  /** Reads the archive whole on the first call; fails where no member remains. */
  protected void loadMember(byte[] data) throws IOException {
    loadArchive(data);
    if (position >= archive.length) throw failure(ERR_NO_MORE, "No more data in the archive.");
  }

  protected EngineException fail(IOException e) {
    return new EngineException(e, codeOf(e), e.getMessage());
  }

  /** The file to compress when no stream or data is given, or null. */
  protected File sourceFile() {
    if (fileInputStream != null || (fileInputData != null && fileInputData.length > 0)) return null;
    return fileDecompressedName.length() > 0 ? new File(fileDecompressedName) : null;
  }

  /** Compresses the input into the archive; append adds to the end of ArchiveFile. */
  protected void compressWith(Codec codec, boolean append) throws IOException {
    aborted = false;
    long total = -1;
    InputStream in;
    File src = sourceFile();
    if (fileInputStream != null) {
      in = fileInputStream;
      fileInputStream = null;
    } else if (src == null && fileInputData != null) {
      in = new ByteArrayInputStream(fileInputData);
      total = fileInputData.length;
    } else if (src != null) {
      if (!src.isFile()) throw failure(ERR_IO, "File not found: " + src);
      in = new FileInputStream(src);
      total = src.length();
    } else {
      throw failure(ERR_NO_INPUT, "No input: set FileDecompressedName, FileInputData or the input stream.");
    }
    try {
      boolean[] skip = { false };
      sink.fireBeginFile(0, skip);
      checkState();
      if (skip[0]) return;
      CountingInputStream counted = new CountingInputStream(in);
      long size = total;
      String name = archiveFile;
      OutputStream base = openArchiveOutput(append);
      OutputStream out = codec.wrap(new EventOutputStream(base, (data, n) -> sink.fireProgress(data, name,
          counted.count, size > 0 ? (int) (counted.count * 100 / size) : 0), archiveOutputStream == null));
      try {
        pump(counted, out);
      } finally {
        out.close();
      }
      sink.fireEndFile(0);
      checkState();
    } finally {
      // A stream that the user gave stays open.
      if (src != null) in.close();
    }
  }

  /**
   * Writes the decoded data to the output file, or to the Progress events alone. defaultName is
   * used under ExtractToPath when FileDecompressedName is empty. total is the size of the compressed
   * data and consumed tells how much of it has been read, for the percentage.
   */
  protected void extractTo(InputStream decoded, String defaultName, LongSupplier consumed, long total)
      throws IOException {
    aborted = false;
    File target = null;
    if (fileDecompressedName.length() > 0) target = resolve(extractToPath, fileDecompressedName);
    else if (extractToPath.length() > 0 && defaultName != null && defaultName.length() > 0)
      target = resolve(extractToPath, new File(defaultName).getName());
    boolean[] skip = { false };
    sink.fireBeginFile(0, skip);
    checkState();
    if (skip[0]) return;
    if (target != null) {
      File t = checkTarget(target, true, (name, ow) -> sink.fireOverwrite(name, ow));
      if (t == null) throw failure(ERR_EXISTS, "File exists and is not overwritten: " + target);
      target = t;
    }
    String name = target == null ? "" : target.getPath();
    OutputStream out = new EventOutputStream(target == null ? null : new FileOutputStream(target),
        (data, n) -> sink.fireProgress(data, name, n, total > 0 ? (int) (consumed.getAsLong() * 100 / total) : 0), true);
    try {
      pump(formatErrors(decoded), out);
    } finally {
      out.close();
    }
    sink.fireEndFile(0);
    checkState();
  }

  /** The archive name without its extension, to extract to under ExtractToPath. */
  protected String archiveBaseName(String extension) {
    String n = new File(archiveFile).getName();
    return n.toLowerCase().endsWith(extension) ? n.substring(0, n.length() - extension.length()) : "";
  }

}
