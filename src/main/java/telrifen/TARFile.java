package telrifen;

import RalveVex.CoreException;
import RalveVex.TarEntry;

import java.io.InputStream;

/**
 * An element of the archive.
 * 
 */
public class TARFile implements Cloneable {
  /**
   * Every accessor delegates to this entry. Only the package-private constructor can leave it
   * null.
   */
  private TarEntry entry = null;

  /**
   * Creates a new archive file entry.
   */
  public TARFile() {
    entry = new TarEntry();
  }

  /**
   * Creates a new archive file entry with the given name.
   */
  public TARFile(String name) {
    entry = new TarEntry(name);
  }

  /**
   * Creates a new archive file entry with a given name and InputData obtained from a String.
   */
  public TARFile(String name, String text) {
    entry = new TarEntry(name, text);
  }

  /**
   * Creates a new archive file entry with a given name and an InputStream.
   */
  public TARFile(String name, InputStream is) {
    entry = new TarEntry(name, is);
  }

  /**
   * Wraps the given entry without copying, so changes made here show in the list the entry came
   * from.
   */
  TARFile(TarEntry entry) {
    this.entry = entry;
  }

  TarEntry getEntry() {
    return entry;
  }

  /**
   * The date of the file as a Unix timestamp.
   */
  public long getCompressedDate() {
    return entry.getCompressedDate();
  }

  /**
   * Setters turn CoreException into TelriFenException, so callers handle one exception type.
   */
  public void setCompressedDate(long v) throws TelriFenException {
    try {
      entry.setCompressedDate(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The relative name of the compressed file as it appears within the archive.
   */
  public String getCompressedName() {
    return entry.getCompressedName();
  }

  public void setCompressedName(String v) throws TelriFenException {
    try {
      entry.setCompressedName(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The size of the compressed file.
   */
  public long getCompressedSize() {
    return entry.getCompressedSize();
  }

  /**
   * The name that will be used for the file when it is decompressed.
   */
  public String getDecompressedName() {
    return entry.getDecompressedName();
  }

  public void setDecompressedName(String v) throws TelriFenException {
    try {
      entry.setDecompressedName(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The size of the decompressed file.
   */
  public long getDecompressedSize() {
    return entry.getDecompressedSize();
  }

  /**
   * The hard link name of the entry.
   */
  public String getHardLinkName() {
    return entry.getHardLinkName();
  }

  public void setHardLinkName(String v) throws TelriFenException {
    try {
      entry.setHardLinkName(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The data for this input entry.
   */
  public byte[] getInputData() {
    return entry.getInputData();
  }

  public void setInputData(byte[] text) throws TelriFenException {
    try {
      // Copied so later changes to the caller's array do not alter the entry. Null passes through
      // as null.
      entry.setInputData((text != null) ? text.clone() : (byte[]) null);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * Unlike the one-argument form, no copy is made here; the array, offset and length go to the
   * entry as given.
   */
  public void setInputData(byte[] data, int offset, int length) throws TelriFenException {
    try {
      entry.setInputData(data, offset, length);
    }
    catch (CoreException ex) {
      throw new TelriFenException(ex);
    }
  }

  public void setInputData(String text) throws TelriFenException {
    try {
      // getBytes() uses the platform default charset, so non-ASCII names store different bytes on
      // different JVMs. Null text throws NullPointerException.
      entry.setInputData(text.getBytes());
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The unix style octal permissions of the file.
   */
  public String getPermissions() {
    return entry.getPermissions();
  }

  public void setPermissions(String v) throws TelriFenException {
    try {
      entry.setPermissions(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The symbolic link name of the entry.
   */
  public String getSymLinkName() {
    return entry.getSymLinkName();
  }

  public void setSymLinkName(String v) throws TelriFenException {
    try {
      entry.setSymLinkName(v);
    }
    catch (CoreException e) {
      throw new TelriFenException(e);
    }
  }

  /**
   * The clone wraps the separate TarEntry returned by entry.clone(), not the original entry.
   */
  public Object clone() throws CloneNotSupportedException {
    return new TARFile((TarEntry) entry.clone());
  }
}
