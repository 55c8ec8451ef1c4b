package telrifen;

import RalveVex.CoreException;
import RalveVex.SevenZipFileCore;

import java.io.InputStream;

/**
 * One item in a 7-Zip archive, backed by a SevenZipFileCore. Setters rethrow core failures as
 * TelriFenException.
 */
public class SevenZipFile implements Cloneable {

  /**
   * These method codes match the cmsz constants on Sevenzip value for value.
   */
  public static final int   cmszLzma = 0;
  public static final int   cmszBzip2 = 1;
  public static final int   cmszDelta = 2;
  public static final int   cmszCopy = 3;
  public static final int   cmszDeflate = 4;
  public static final int   cmszLzma2 = 5;
  private SevenZipFileCore archive = null;

  /**
   * Creates a new SevenZipFile.
   **/
  public SevenZipFile() {

    archive = new SevenZipFileCore();

  }

  public SevenZipFile(String name) {

    archive = new SevenZipFileCore(name);

  }

  public SevenZipFile(String name, String fileName) {

    archive = new SevenZipFileCore(name, fileName);

  }

  public SevenZipFile(String name, InputStream stream) {

    archive = new SevenZipFileCore(name, stream);

  }

  /**
   * Shares the core record instead of copying it, so a SevenZipFileList item and its list see the
   * same state.
   */
  SevenZipFile(SevenZipFileCore archive) {

    this.archive = archive;

  }

  SevenZipFileCore getArchive() {

    return archive;

  }

  /**
   * Contains the file attributes.
   **/
  public int getAttributes() {

    return archive.getAttributes();

  }

  public void setAttributes(int value) throws TelriFenException {

    try {
      archive.setAttributes(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The last modified date/time of the compressed item.
   **/
  public long getCompressedDate() {

    return archive.getCompressedDate();

  }

  public void setCompressedDate(long value) throws TelriFenException {

    try {
      archive.setCompressedDate(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The name of the compressed item.
   **/
  public String getCompressedName() {

    return archive.getCompressedName();

  }

  public void setCompressedName(String value) throws TelriFenException {

    try {
      archive.setCompressedName(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The compressed size of the item.
   **/
  public long getCompressedSize() {

    return archive.getCompressedSize();

  }

  /**
   * The compression level associated with the compressed item.
   **/
  public int getCompressionLevel() {

    return archive.getCompressionLevel();

  }

  public void setCompressionLevel(int value) throws TelriFenException {

    try {
      archive.setCompressionLevel(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The compression method associated with this file.
   **/
  public int getCompressionMethod() {

    return archive.getCompressionMethod();

  }

  public void setCompressionMethod(int value) throws TelriFenException {

    try {
      archive.setCompressionMethod(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The CRC value of the item.
   **/
  public long getCRC() {

    return archive.getCRC();

  }

  /**
   * The name of the decompressed item.
   **/
  public String getDecompressedName() {

    return archive.getDecompressedName();

  }

  public void setDecompressedName(String value) throws TelriFenException {

    try {
      archive.setDecompressedName(value);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * The decompressed size of the item.
   **/
  public long getDecompressedSize() {

    return archive.getDecompressedSize();

  }

  /**
   * The input data to be compressed.
   **/
  public byte[] getInputData() {

    return archive.getInputData();

  }

  public void setInputData(byte[] data) throws TelriFenException {

    try {
      // The array is cloned, so later changes by the caller do not alter the stored input. A null
      // array is passed on as null.
      archive.setInputData((data != null) ? data.clone() : null);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  public void setInputData(byte[] data, int offset, int length) throws TelriFenException {

    try {
      // Unlike the single-array overload, this class hands the caller's array over without cloning
      // it.
      archive.setInputDataRange(data, offset, length);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  public void setInputData(String data) throws TelriFenException {

    try {
      // getBytes() uses the platform default charset, so the same text can give different bytes on
      // different machines. A null string throws NullPointerException here, not
      // TelriFenException.
      archive.setInputData(data.getBytes());
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  /**
   * A default input stream for reading from.
   **/
  public InputStream getInputStream() {

    return archive.getInputStream();

  }

  public void setInputStream(InputStream stream) throws TelriFenException {

    try {
      archive.setInputStream(stream);
    } catch (CoreException ipwEx) {
      throw new TelriFenException(ipwEx);
    }

  }

  // Cloneable implementation

  @Override
  public Object clone() throws CloneNotSupportedException {

    // The core is cloned, so the copy does not share state with this item.
    return new SevenZipFile((SevenZipFileCore)archive.clone());

  }

}

/* end of SevenZipFile.java */
