package teltetix;

import java.util.EventObject;

/**
 * Fields of the dirList event; null, zero or false until Ftp fills them.
 */
public class FtpDirListEvent extends EventObject {

  public String dirEntry = null;
  public String fileName = null;
  public boolean isDir = false;
  public long fileSize = 0;
  public String fileTime = null;

  public FtpDirListEvent(Object source) {
    super(source);
  }

}
