package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * State and helpers that the archive engines share: the archive file or streams, abort, the
 * listener failure that ends an operation, config settings and the error codes. The helpers throw
 * IOException; each engine turns it into its own exception type with fail().
 */
public abstract class EngineBase implements java.io.Serializable {

  public static final int ERR_VALUE = 101;      // a property value is out of range
  public static final int ERR_NO_INPUT = 102;   // no input was given
  public static final int ERR_IO = 103;         // a file or stream failed
  public static final int ERR_FORMAT = 104;     // the data is not in the expected format
  public static final int ERR_EXISTS = 105;     // the target exists and is not overwritten
  public static final int ERR_ABORTED = 106;    // abort() was called
  public static final int ERR_CONFIG = 107;     // unknown configuration setting
  public static final int ERR_NO_MORE = 108;    // no more data to decompress
  public static final int ERR_NOT_FOUND = 109;  // no entry matches
  public static final int ERR_PASSWORD = 110;   // a password is missing or wrong

  /** An IOException that carries one of the codes above. */
  static class CodedIOException extends IOException {
    final int code;

    CodedIOException(int code, String message, Throwable cause) {
      super(message, cause);
      this.code = code;
    }
  }

  protected final Object lock;
  protected boolean guiAvailable = false;
  protected String archiveFile = "";
  protected transient InputStream archiveInputStream = null;
  protected transient OutputStream archiveOutputStream = null;
  protected volatile boolean aborted = false;
  protected EngineException callbackError = null;
  protected byte[] archive = null;  // the archive as loadArchive read it, until its source changes
  protected final Map<String, String> settings = new HashMap<String, String>();

  protected EngineBase(Object lock) {
    this.lock = lock;
    settings.put("Encoding", "UTF-8");
  }

  /** The config names this engine knows, with their defaults (Encoding is always known). */
  protected void defineSetting(String name, String value) {
    settings.put(name, value);
  }

  public void setGuiAvailable(boolean value) {
    guiAvailable = value;
  }

  public String getArchiveFile() {
    return archiveFile;
  }

  public void setArchiveFile(String value) throws CoreException {
    archiveFile = value == null ? "" : value;
    archiveChanged();
  }

  public void setArchiveInputStream(InputStream value) throws CoreException {
    archiveInputStream = value;
    archiveChanged();
  }

  public void setArchiveOutputStream(OutputStream value) throws CoreException {
    archiveOutputStream = value;
  }

  /** Called when the archive source changes, so that read state is dropped. */
  protected void archiveChanged() {
    archive = null;
  }

  public void abort() throws CoreException {
    aborted = true;
  }

  public void reset() throws CoreException {
    archiveFile = "";
    archiveInputStream = null;
    archiveOutputStream = null;
    aborted = false;
    callbackError = null;
    archiveChanged();
  }

  public void dispose() throws CoreException {
    archiveInputStream = null;
    archiveOutputStream = null;
  }

  /** Name=Value sets a setting, Name answers it; names are matched without regard to case. */
  public String config(String text) throws CoreException {
    if (text == null) text = "";
    int eq = text.indexOf('=');
    String name = (eq < 0 ? text : text.substring(0, eq)).trim();
    String key = null;
    for (String k : settings.keySet())
      if (k.equalsIgnoreCase(name)) key = k;
    if (key == null) throw new CoreException(ERR_CONFIG, "Unknown configuration setting: " + name);
    if (eq < 0) return settings.get(key);
    String value = text.substring(eq + 1).trim();
    if (key.equals("Encoding") && !java.nio.charset.Charset.isSupported(value))
      throw new CoreException(ERR_VALUE, "Unsupported encoding: " + value);
    settings.put(key, value);
    return "";
  }

  protected int intSetting(String name) throws IOException {
    try {
      return Integer.parseInt(settings.get(name));
    } catch (NumberFormatException e) {
      throw new CodedIOException(ERR_VALUE, "Invalid value of " + name + ": " + settings.get(name), e);
    }
  }

  public String getEncoding() {
    return settings.get("Encoding");
  }

  /** Throws the listener failure or the abort that should end the running operation. */
  protected void checkState() throws IOException {
    if (callbackError != null) {
      EngineException e = callbackError;
      callbackError = null;
      throw new CodedIOException(e.getCode(), e.getMessage(), e.getCause());
    }
    if (aborted) {
      aborted = false;
      throw new CodedIOException(ERR_ABORTED, "Operation aborted.", null);
    }
  }

  /** The code of an operation's failure: the coded one, else ERR_IO. */
  protected static int codeOf(IOException e) {
    return e instanceof CodedIOException ? ((CodedIOException) e).code : ERR_IO;
  }

  protected static IOException failure(int code, String message) {
    return new CodedIOException(code, message, null);
  }

  /** Reports a failure to read the compressed data as ERR_FORMAT. */
  protected static InputStream formatErrors(InputStream in) {
    return new FilterInputStream(in) {
      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        try {
          return in.read(b, off, len);
        } catch (CodedIOException e) {
          throw e;
        } catch (IOException | RuntimeException e) {
          throw new CodedIOException(ERR_FORMAT, "Invalid compressed data: " + e.getMessage(), e);
        }
      }
    };
  }

  /** The whole archive: from ArchiveInputStream, else the data given, else ArchiveFile. */
  protected byte[] readArchive(byte[] data) throws IOException {
    if (archiveInputStream != null) {
      InputStream in = archiveInputStream;
      archiveInputStream = null;
      return in.readAllBytes();
    }
    if (data != null) return data;
    try (InputStream in = openArchive(null)) {
      return in.readAllBytes();
    }
  }

  /** The whole archive as readArchive reads it, read once and kept until the source changes. */
  protected byte[] loadArchive(byte[] data) throws IOException {
    if (archive == null) archive = readArchive(data);
    return archive;
  }

  /** The archive to read as a stream: ArchiveInputStream, else the data given, else ArchiveFile. */
  protected InputStream openArchive(byte[] data) throws IOException {
    if (archiveInputStream != null) return archiveInputStream;
    if (data != null) return new ByteArrayInputStream(data);
    if (archiveFile.length() == 0) throw failure(ERR_NO_INPUT, "No archive was given.");
    File f = new File(archiveFile);
    if (!f.isFile()) throw failure(ERR_IO, "Archive not found: " + archiveFile);
    return new FileInputStream(f);
  }

  /** A file under base unless name is absolute or base is empty. */
  protected static File resolve(String base, String name) {
    File f = new File(name);
    if (f.isAbsolute() || base == null || base.length() == 0) return f;
    return new File(base, name);
  }

  /**
   * Opens the target file for writing. An existing file is overwritten when overwrite says so,
   * after the Overwrite event (fired through fireOverwrite) has had its say: the listener may change
   * the name or the choice. Returns null when the file is not to be written.
   */
  protected File checkTarget(File target, boolean overwrite, OverwriteHook hook) throws IOException {
    if (target.exists() && hook != null) {
      String[] name = { target.getPath() };
      boolean[] ow = { overwrite };
      hook.fire(name, ow);
      checkState();
      overwrite = ow[0];
      if (!name[0].equals(target.getPath())) {
        target = new File(name[0]);
        if (!target.exists()) overwrite = true;
      }
    }
    if (target.exists() && !overwrite) return null;
    File parent = target.getAbsoluteFile().getParentFile();
    if (parent != null) parent.mkdirs();
    return target;
  }

  /** Fires the Overwrite event of the engine's component. */
  protected interface OverwriteHook {
    void fire(String[] name, boolean[] overwrite);
  }

  /** Fires the Progress event of the engine's component for a chunk written. */
  protected interface ProgressHook {
    void fire(byte[] data, long bytesProcessed);
  }

  /**
   * An output stream that reports every chunk written through a ProgressHook before passing it
   * on (to nothing when out is null: the data then reaches the user through the events alone).
   */
  protected class EventOutputStream extends FilterOutputStream {
    private final ProgressHook hook;
    private final boolean closeBase;
    long count = 0;

    protected EventOutputStream(OutputStream out, ProgressHook hook, boolean closeBase) {
      super(out);
      this.hook = hook;
      this.closeBase = closeBase;
    }

    @Override
    public void write(int b) throws IOException {
      write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      if (len == 0) return;
      byte[] chunk = ByteUtil.copyRange(b, off, len);
      if (out != null) out.write(chunk);
      count += len;
      hook.fire(chunk, count);
      checkState();
    }

    @Override
    public void flush() throws IOException {
      if (out != null) out.flush();
    }

    @Override
    public void close() throws IOException {
      if (out == null) return;
      if (closeBase) out.close();
      else out.flush();
    }
  }

  /** Copies in to out until the end, checking for abort and listener failures. */
  protected void pump(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[16384];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
      checkState();
    }
  }

  /** The output for a new archive: ArchiveOutputStream, else ArchiveFile, else none. */
  protected OutputStream openArchiveOutput(boolean append) throws IOException {
    if (archiveOutputStream != null) return archiveOutputStream;
    if (archiveFile.length() == 0) return null;
    File f = new File(archiveFile);
    File parent = f.getAbsoluteFile().getParentFile();
    if (parent != null) parent.mkdirs();
    return new FileOutputStream(f, append);
  }

  /** Counts the bytes read through it. */
  protected static class CountingInputStream extends java.io.FilterInputStream {
    long count = 0;

    protected CountingInputStream(InputStream in) {
      super(in);
    }

    @Override
    public int read() throws IOException {
      int b = in.read();
      if (b >= 0) count++;
      return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      int n = in.read(b, off, len);
      if (n > 0) count += n;
      return n;
    }
  }

}
