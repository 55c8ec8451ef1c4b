/*
 * Adds the .Z format to the shared file-compressor flow. compress hands compressWith a factory for
 * the LZW writer. extract opens the archive from the in-memory data when it is set, wraps it in a
 * byte counter and the commons-compress .Z reader, and passes it to extractTo with the counter as
 * its progress source. Both methods hold the shared lock and rethrow any IOException through fail.
 */
package RalveVex;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

/**
 * Engine of Zcompress: compresses to the .Z format of compress(1) with the LZW writer, and
 * extracts with the .Z reader of commons-compress.
 */
public class ZcompressEngine extends FileCompressorEngine {

  /**
   * Raw .Z bytes to extract from. When set, openArchive is given them and their length is the
   * progress total; reset clears them.
   */
  private byte[] zcompressData = null;

  public ZcompressEngine(ZcompressCallback sink, Object lock) {
    super(sink, lock);
  }

  public boolean isGuiAware() {
    return false;
  }

  public void reportError(EngineException e) {
    callbackError = e;
  }

  public void setZCompressData(byte[] value) throws EngineException {
    zcompressData = value;
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    zcompressData = null;
  }

  public void compress() throws EngineException {
    synchronized (lock) {
      try {
        compressWith(out -> new LzwOutputStream(out), false);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void extract() throws EngineException {
    synchronized (lock) {
      try {
        // The progress total is the length of the in-memory data, or else the size of the named
        // archive file.
        long total = zcompressData != null ? zcompressData.length : new java.io.File(archiveFile).length();
        // When a caller's input stream is the source, its length is unknown, so -1 is passed as
        // the total.
        if (archiveInputStream != null) total = -1;
        CountingInputStream counted = new CountingInputStream(openArchive(zcompressData));
        try {
          InputStream z;
          try {
            // The reader checks the .Z header as it is built, so a bad header fails here as a
            // format error, before anything is written.
            z = new ZCompressorInputStream(counted);
          } catch (IOException e) {
            throw failure(ERR_FORMAT, "Invalid .Z data: " + e.getMessage());
          }
          extractTo(z, archiveBaseName(".z"), () -> counted.count, total);
        } finally {
          // A caller-supplied archive stream stays open for its owner; only a stream this method
          // opened is closed.
          if (archiveInputStream == null) counted.close();
        }
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

}
