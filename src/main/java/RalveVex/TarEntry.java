package RalveVex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One entry of a tar archive, as the Tar engine reads and writes it. Permissions are an octal
 * string such as "644".
 */
public class TarEntry extends ArchiveEntry {

  String hardLinkName = "";
  String permissions = "";
  String symLinkName = "";

  public TarEntry() {
  }

  public TarEntry(String name) {
    super(name);
  }

  /**
   * The entry's data is the text in UTF-8.
   */
  public TarEntry(String name, String text) {
    super(name);
    inputData = text.getBytes(StandardCharsets.UTF_8);
  }

  public TarEntry(String name, InputStream inputStream) {
    super(name, inputStream);
  }

  public String getHardLinkName() {
    return hardLinkName;
  }

  public void setHardLinkName(String value) throws CoreException {
    hardLinkName = value;
  }

  /**
   * length bytes of value from offset.
   */
  public void setInputData(byte[] value, int offset, int length) throws CoreException {
    setInputData(ByteUtil.copyRange(value, offset, length));
  }

  public String getPermissions() {
    return permissions;
  }

  public void setPermissions(String value) throws CoreException {
    permissions = value;
  }

  public String getSymLinkName() {
    return symLinkName;
  }

  public void setSymLinkName(String value) throws CoreException {
    symLinkName = value;
  }

}
