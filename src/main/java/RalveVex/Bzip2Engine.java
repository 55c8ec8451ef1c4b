package RalveVex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Engine of Bzip2 on the bzip2 streams of commons-compress. compress writes one stream, with the
 * block size of config("BlockSize=1..9"), 9 by default. The archive is read whole into memory and
 * taken stream by stream: each extract writes the current stream out and moves on, and HasMoreData
 * tells whether another stream follows (as in files that bzip2 joined).
 */
public class Bzip2Engine extends FileCompressorEngine {

  private byte[] bzip2Data = null;

  public Bzip2Engine(Bzip2EventSink sink, Object lock) {
    super(sink, lock);
    defineSetting("BlockSize", "9");
  }

  public boolean isGuiAware() {
    return false;
  }

  public void reportError(EngineException e) {
    callbackError = e;
  }

  public void setBzip2Data(byte[] value) throws EngineException {
    bzip2Data = value;
    archiveChanged();
  }

  public boolean hasMoreData() {
    return hasMoreData(bzip2Data);
  }

  @Override
  public void reset() throws CoreException {
    super.reset();
    bzip2Data = null;
  }

  public void compress() throws EngineException {
    synchronized (lock) {
      try {
        int blockSize = intSetting("BlockSize");
        if (blockSize < 1 || blockSize > 9) throw failure(ERR_VALUE, "BlockSize must be 1 to 9.");
        compressWith(out -> new BZip2CompressorOutputStream(out, blockSize), false);
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

  public void extract() throws EngineException {
    synchronized (lock) {
      try {
        loadMember(bzip2Data);
        int start = position;
        ByteArrayInputStream in = new ByteArrayInputStream(archive, position, archive.length - position);
        InputStream stream;
        try {
          stream = new BZip2CompressorInputStream(in, false);
        } catch (IOException e) {
          throw failure(ERR_FORMAT, "Invalid bzip2 data: " + e.getMessage());
        }
        extractTo(stream, archiveBaseName(".bz2"), () -> archive.length - in.available() - start, archive.length - start);
        position = archive.length - in.available();
      } catch (IOException e) {
        throw fail(e);
      }
    }
  }

}
