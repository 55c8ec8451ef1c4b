package RalveVex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * What the engines of the many-file archives (tar, zip, 7z) share: the Files list, the excluded
 * files, the folder to extract to, overwrite and recursion, and the file patterns. A pattern uses
 * * and ?; several are joined by "|". A pattern with no wildcard names a file or a folder (with
 * its files); a pattern with wildcards matches file names in its folder. Either takes the folders
 * below too with RecurseSubdirectories. Excluded patterns match the stored name, its last part or a folder
 * prefix.
 */
public abstract class MultiFileEngine extends EngineBase {

  protected final List files = new ArrayList();
  protected String excludedFiles = "";
  protected String extractToPath = "";
  protected boolean overwriteFiles = true;
  protected boolean recurseSubdirectories = true;

  protected MultiFileEngine(Object lock) {
    super(lock);
  }

  public List getFiles() {
    return files;
  }

  public String getExcludedFiles() {
    return excludedFiles;
  }

  public void setExcludedFiles(String value) throws CoreException {
    excludedFiles = value == null ? "" : value;
  }

  public String getExtractToPath() {
    return extractToPath;
  }

  public void setExtractToPath(String value) throws CoreException {
    extractToPath = value == null ? "" : value;
  }

  public boolean isOverwriteFiles() {
    return overwriteFiles;
  }

  public void setOverwriteFiles(boolean value) throws CoreException {
    overwriteFiles = value;
  }

  public boolean isRecurseSubdirectories() {
    return recurseSubdirectories;
  }

  public void setRecurseSubdirectories(boolean value) throws CoreException {
    recurseSubdirectories = value;
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    files.clear();
    excludedFiles = "";
    extractToPath = "";
    overwriteFiles = true;
    recurseSubdirectories = true;
  }

  // ---- patterns

  protected static Pattern glob(String pattern) {
    StringBuilder re = new StringBuilder();
    for (char c : pattern.toCharArray())
      re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    return Pattern.compile(re.toString());
  }

  protected static boolean matches(String patterns, String name) {
    for (String p : patterns.split("\\|")) {
      p = p.trim();
      if (p.length() == 0) continue;
      String dir = p.endsWith("/") ? p : p + "/";
      if (glob(p).matcher(name).matches() || glob(p).matcher(new File(name).getName()).matches() || name.startsWith(dir))
        return true;
    }
    return false;
  }

  protected boolean excluded(String name) {
    return excludedFiles.length() > 0 && matches(excludedFiles, name);
  }

  /**
   * The files that patterns name, as new entries (made by make from the stored name) stored under
   * prefix, with their file, size and date (seconds since 1970) filled in.
   */
  protected <T extends ArchiveEntry> List<T> collect(String patterns, String prefix, Function<String, T> make) throws IOException {
    List<T> found = new ArrayList<T>();
    for (String p : patterns.split("\\|")) {
      p = p.trim();
      if (p.length() == 0) continue;
      File f = new File(p);
      if (p.indexOf('*') < 0 && p.indexOf('?') < 0) {
        if (!f.exists()) throw failure(ERR_NOT_FOUND, "File not found: " + p);
        add(found, f, prefix + f.getName(), make);
        if (f.isDirectory()) walk(found, f, glob("*"), prefix + f.getName() + "/", make);
      } else {
        File dir = f.getAbsoluteFile().getParentFile();
        walk(found, dir, glob(f.getName()), prefix, make);
      }
    }
    return found;
  }

  private <T extends ArchiveEntry> void walk(List<T> found, File dir, Pattern name, String prefix, Function<String, T> make) {
    File[] list = dir.listFiles();
    if (list == null) return;
    java.util.Arrays.sort(list);
    for (File f : list) {
      if (f.isDirectory()) {
        if (recurseSubdirectories) walk(found, f, name, prefix + f.getName() + "/", make);
      } else if (name.matcher(f.getName()).matches()) {
        add(found, f, prefix + f.getName(), make);
      }
    }
  }

  private <T extends ArchiveEntry> void add(List<T> found, File f, String name, Function<String, T> make) {
    if (excluded(name)) return;
    T e = make.apply(f.isDirectory() ? name + "/" : name);
    e.decompressedName = f.getPath();
    e.decompressedSize = f.isFile() ? f.length() : 0;
    e.compressedDate = f.lastModified() / 1000;
    found.add(e);
  }

  /**
   * Writes an entry's data to target, reporting each chunk through the Progress event. Where the
   * data cannot be read (a wrong password, damaged data) or the write ends early, the part written
   * is deleted.
   */
  protected void writeFile(InputStream in, File target, String name, long size, ArchiveEventSink sink) throws IOException {
    try (OutputStream out = new EventOutputStream(new FileOutputStream(target),
        (data, n) -> sink.fireProgress(data, name, n, size > 0 ? (int) (n * 100 / size) : 100), true)) {
      pump(in, out);
    } catch (IOException e) {
      target.delete();
      throw e;
    }
  }

  /** The entries of an archive as the extract loop reads them, one at a time. */
  protected interface EntryReader {
    /** The name of the next entry, or null at the end. */
    String next() throws IOException;

    /** Extracts the entry just read. */
    void extract(int index) throws IOException;
  }

  /**
   * Extracts the entries that names match (all where names is null), except the excluded ones. A
   * failure of one entry fires the Error event, whose listener may choose to go on; an abort or a
   * listener failure always ends it. Where names match nothing the error is ERR_NOT_FOUND.
   */
  protected void extractEach(String names, EntryReader entries, ErrorHook fire) throws IOException {
    int index = -1;
    boolean any = false;
    String name;
    while ((name = entries.next()) != null) {
      index++;
      if (names != null && !matches(names, name)) continue;
      if (excluded(name)) continue;
      any = true;
      try {
        entries.extract(index);
      } catch (CodedIOException x) {
        if (x.code == ERR_ABORTED || x.code < 0 || !ignored(x, index, name, fire)) throw x;
      } catch (IOException x) {
        CodedIOException c = entryError(name, x);
        if (!ignored(c, index, name, fire)) throw c;
      }
    }
    if (!any && names != null) throw failure(ERR_NOT_FOUND, "No entry matches " + names);
  }

  /** The coded form of an entry's failure to extract. */
  protected CodedIOException entryError(String name, IOException x) {
    return new CodedIOException(ERR_IO, "Cannot extract " + name + ": " + x.getMessage(), x);
  }

  /** Fires the Error event through fire; true when the listener chose to go on. */
  protected boolean ignored(CodedIOException x, int index, String name, ErrorHook fire) throws IOException {
    boolean[] ignore = { false };
    fire.fire(x.getMessage(), x.code, index, name, ignore);
    checkState();
    return ignore[0];
  }

  /** Fires the Error event of the engine's component. */
  protected interface ErrorHook {
    void fire(String description, int code, int index, String filename, boolean[] ignore);
  }

}
