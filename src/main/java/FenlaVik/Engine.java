/*
 * Runs an SSH server whose SFTP subsystem asks the component before each file operation and can
 * hand files and folders over to it. configure installs a virtual file system rooted at the
 * session's home directory or rootDirectory, and a factory that builds one Subsystem per SFTP
 * channel. Each Subsystem override fires the matching event with one-element arrays as
 * out-parameters, raises a Refusal through check when statusCode is set, and otherwise falls back
 * to sshd's disk handling. Per-channel maps track each handle's path and whether the application
 * serves it, while connections holds one SFTPConnectionImpl per session, through which FileData
 * and ErrorMessage travel.
 */
package FenlaVik;

import java.io.IOException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.session.SessionContext;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.common.SftpConstants;
import org.apache.sshd.sftp.common.SftpException;
import org.apache.sshd.sftp.common.SftpHelper;
import org.apache.sshd.sftp.server.SftpErrorStatusDataHandler;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemConfigurator;
import org.apache.sshd.sftp.server.SftpSubsystemEnvironment;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Sftpserver's engine: the shared SSH server plus sshd-sftp's subsystem, whose every operation
 * first fires the component's event. A nonzero statusCode refuses the operation with that SFTP
 * status; a handle set in FileOpen, or a list given by setFileList during DirList, makes the
 * application serve the file or folder itself (its bytes pass through SFTPConnection.FileData).
 */
public class Engine extends SshServerEngineBase<EngineException> {
  public boolean initializing = false;
  private final ServerInterface component;
  /**
   * Keyed by connection id; filled and emptied through addConnection and removeConnection.
   */
  private final Map<String, SFTPConnectionImpl> connections = new ConcurrentHashMap<>();
  /**
   * Keyed by the exact path string; doOpenDir removes the entry it uses, so each list serves one
   * folder open.
   */
  private final Map<String, String[]> fileLists = new ConcurrentHashMap<>();
  private String rootDirectory = "";

  public Engine(ServerInterface component, Object lock) {
    super(component, lock);
    this.component = component;
  }

  public boolean needsGuiCheck() { return initializing; }

  protected EngineException error(Throwable cause, int code, String message) {
    return new EngineException(cause, code, message);
  }

  public String getRootDirectory() { return rootDirectory; }

  public void setRootDirectory(String rootDirectory) throws EngineException {
    this.rootDirectory = rootDirectory == null ? "" : rootDirectory;
  }

  public Map<String, SFTPConnectionImpl> getConnections() { return connections; }

  /** The names that the folder path lists; taken by the DirList that asks for it. */
  public void setFileList(String path, String[] list) throws EngineException {
    if (path == null) throw error(null, 1008, "No path given.");
    // The array is cloned so later changes by the caller do not reach the listing; a null list
    // becomes empty, which the client sees as an empty folder.
    fileLists.put(path, list == null ? new String[0] : list.clone());
  }

  protected void configure(SshServer s) {
    s.setFileSystemFactory(new VirtualFileSystemFactory() {
      public Path getUserHomeDir(SessionContext session) {
        String home = session.getAttribute(HOME_DIR);
        String dir = home != null ? home : rootDirectory;
        // The session's HOME_DIR attribute wins, then rootDirectory; an empty root means the
        // working directory, made absolute and normalized.
        return Paths.get(dir.length() > 0 ? dir : ".").toAbsolutePath().normalize();
      }
    });
    SftpSubsystemFactory sftp = new SftpSubsystemFactory() {
      public Command createSubsystem(ChannelSession channel) {
        return new Subsystem(channel, this);
      }
    };
    // A refusal carries the connection's ErrorMessage to the client.
    sftp.setErrorStatusDataHandler(new SftpErrorStatusDataHandler() {
      public String resolveErrorMessage(SftpSubsystemEnvironment env, int id, Throwable e, int status, int cmd, Object... args) {
        // Only a Refusal's text reaches the client as given; other errors keep sshd's default
        // message.
        if (e instanceof Refusal) return e.getMessage();
        return SftpErrorStatusDataHandler.super.resolveErrorMessage(env, id, e, status, cmd, args);
      }
    });
    s.setSubsystemFactories(Collections.singletonList(sftp));
  }

  protected void addConnection(String connectionId, ServerSession session) {
    // Addresses are kept as numeric host strings, with the remote port.
    connections.put(connectionId, new SFTPConnectionImpl(connectionId, localAddress(session).getAddress().getHostAddress(),
        remoteAddress(session).getAddress().getHostAddress(), remoteAddress(session).getPort(), getDefaultTimeout(), session));
  }

  protected void removeConnection(String connectionId) {
    connections.remove(connectionId);
  }

  protected void fireUserAuthRequest(String id, String user, String service, String method, String param,
      boolean[] accept, boolean[] partialSuccess, String[] methods, String[] homeDir, String keyAlgorithm) {
    component.fireSSHUserAuthRequest(id, user, service, method, param, accept, partialSuccess, methods, homeDir, keyAlgorithm);
  }

  /** The attributes that the events carry, read from and written back to sshd's attribute map. */
  private static final class Attrs {
    /**
     * One-element arrays so event handlers can write values back; bits, bitsValid and other start
     * at 0 or empty and are never read back by update.
     */
    final int[] type = {0};
    final long[] size = {0};
    final String[] owner = {""};
    final String[] group = {""};
    final int[] permissions = {0};
    final long[] atime = {0};
    final long[] ctime = {0};
    final long[] mtime = {0};
    final int[] bits = {0};
    final int[] bitsValid = {0};
    final String[] other = {""};

    Attrs(Map<String, ?> m) {
      if (m == null || m.isEmpty()) return;
      // The first true flag in the order directory, symlink, regular, other decides the SFTP type;
      // none true gives 0.
      type[0] = Boolean.TRUE.equals(m.get("isDirectory")) ? SftpConstants.SSH_FILEXFER_TYPE_DIRECTORY
          : Boolean.TRUE.equals(m.get("isSymbolicLink")) ? SftpConstants.SSH_FILEXFER_TYPE_SYMLINK
          : Boolean.TRUE.equals(m.get("isRegularFile")) ? SftpConstants.SSH_FILEXFER_TYPE_REGULAR
          : Boolean.TRUE.equals(m.get("isOther")) ? SftpConstants.SSH_FILEXFER_TYPE_SPECIAL : 0;
      if (m.get("size") instanceof Number) size[0] = ((Number) m.get("size")).longValue();
      if (m.get("owner") != null) owner[0] = m.get("owner").toString();
      if (m.get("group") != null) group[0] = m.get("group").toString();
      if (m.get("permissions") instanceof Collection) {
        @SuppressWarnings("unchecked")
        Collection<PosixFilePermission> p = (Collection<PosixFilePermission>) m.get("permissions");
        // The PosixFilePermission set becomes numeric SFTP permission bits, e.g. owner read/write
        // plus group and others read gives 0644.
        permissions[0] = SftpHelper.attributesToPermissions(false, false, false, p);
      }
      atime[0] = millis(m.get("lastAccessTime"));
      ctime[0] = millis(m.get("creationTime"));
      mtime[0] = millis(m.get("lastModifiedTime"));
    }

    private static long millis(Object t) {
      return t instanceof FileTime ? ((FileTime) t).toMillis() : 0;
    }

    /** Writes into m the fields that differ from before, as sshd names them. */
    Map<String, Object> update(Map<String, Object> m, Attrs before) {
      // Only fields the handler changed are written, e.g. a size moved from 0 to 1024 puts only
      // "size"; a type change rewrites all four flags so at most one is true.
      if (type[0] != before.type[0]) {
        m.put("isDirectory", type[0] == SftpConstants.SSH_FILEXFER_TYPE_DIRECTORY);
        m.put("isRegularFile", type[0] == SftpConstants.SSH_FILEXFER_TYPE_REGULAR);
        m.put("isSymbolicLink", type[0] == SftpConstants.SSH_FILEXFER_TYPE_SYMLINK);
        m.put("isOther", type[0] == SftpConstants.SSH_FILEXFER_TYPE_SPECIAL);
      }
      if (size[0] != before.size[0]) m.put("size", size[0]);
      if (!Objects.equals(owner[0], before.owner[0])) m.put("owner", owner[0]);
      if (!Objects.equals(group[0], before.group[0])) m.put("group", group[0]);
      if (permissions[0] != before.permissions[0]) m.put("permissions", SftpHelper.permissionsToAttributes(permissions[0]));
      if (atime[0] != before.atime[0]) m.put("lastAccessTime", FileTime.fromMillis(atime[0]));
      if (ctime[0] != before.ctime[0]) m.put("creationTime", FileTime.fromMillis(ctime[0]));
      if (mtime[0] != before.mtime[0]) m.put("lastModifiedTime", FileTime.fromMillis(mtime[0]));
      return m;
    }
  }

  /** sshd-sftp's subsystem with the component's events in front of each operation. */
  private final class Subsystem extends SftpSubsystem {
    /**
     * Path of each handle opened through doOpen or doOpenDir; virtualFiles and virtualDirs mark
     * the handles the application serves, virtualDirs holding the names not yet sent.
     */
    private final Map<String, String> filePaths = new ConcurrentHashMap<>();
    private final Map<String, Boolean> virtualFiles = new ConcurrentHashMap<>();
    private final Map<String, String[]> virtualDirs = new ConcurrentHashMap<>();
    /**
     * Counter behind generateFileHandle, so handles are decimal strings.
     */
    private int lastHandle = 0;

    Subsystem(ChannelSession channel, SftpSubsystemConfigurator configurator) {
      super(channel, configurator);
    }

    /** Handles that read well in the events: a number that no open handle has. */
    protected String generateFileHandle(Path file) {
      // Numbers still held by sshd's handles or by handles the application supplied are skipped,
      // e.g. with lastHandle 4 and "5" open the result is "6".
      String h;
      do {
        h = String.valueOf(++lastHandle);
      } while (handles.containsKey(h) || filePaths.containsKey(h));
      return h;
    }

    private String id() { return connectionId(getServerSession()); }

    private String user() { return getServerSession().getUsername(); }

    private SFTPConnectionImpl connection() { return connections.get(id()); }

    /** A nonzero statusCode refuses the operation, with the connection's ErrorMessage if it has one. */
    private void check(int[] status) throws IOException {
      // Any nonzero value goes to the client as that SFTP status, with the connection's
      // ErrorMessage or a fixed text.
      if (status[0] == 0) return;
      SFTPConnectionImpl c = connection();
      String message = c != null ? c.getErrorMessage() : null;
      if (message == null || message.length() == 0) message = "Refused by the server.";
      throw new Refusal(status[0], message);
    }

    private void setFileData(byte[] data) throws IOException {
      SFTPConnectionImpl c = connection();
      try {
        // The CoreException is rewrapped so it can leave through the overrides, which may throw
        // only IOException.
        if (c != null) c.setFileData(data);
      } catch (CoreException e) {
        throw new IOException(e.getMessage(), e);
      }
    }

    protected void doInit(Buffer buffer, int id) throws IOException {
      super.doInit(buffer, id);
      SFTPConnectionImpl c = connection();
      // Records the negotiated SFTP version on the connection once the version exchange is done.
      if (c != null) c.setProtocolVersion(getVersion());
    }

    protected String doOpen(int id, String path, int pflags, int access, Map<String, Object> attrs) throws IOException {
      Attrs a = new Attrs(attrs);
      String[] handle = {""};
      int[] status = {0};
      // The requested open attributes go out by value; only handle and statusCode come back.
      component.fireFileOpen(id(), user(), path, access, pflags, a.type[0], a.size[0], a.owner[0], a.group[0], a.permissions[0],
          a.atime[0], a.ctime[0], a.mtime[0], a.bits[0], a.bitsValid[0], a.other[0], handle, status);
      check(status);
      String h;
      // A handle from the application marks the file as served by it, and nothing is opened on
      // disk; either way the path is recorded so close and fstat can report it.
      if (handle[0] != null && handle[0].length() > 0) {
        h = handle[0];
        virtualFiles.put(h, Boolean.TRUE);
      } else {
        h = super.doOpen(id, path, pflags, access, attrs);
      }
      filePaths.put(h, path);
      return h;
    }

    protected void doClose(int id, String handle) throws IOException {
      // A listed folder closes without a FileClose event.
      if (virtualDirs.remove(handle) != null) return;
      String path = filePaths.get(handle);
      if (path != null) {
        int[] status = {0};
        component.fireFileClose(id(), user(), path, handle, status);
        // A refusal throws before the handle is forgotten, so it stays open and a later close
        // fires FileClose again.
        check(status);
        filePaths.remove(handle);
        // A handle the application serves has nothing on disk to close.
        if (virtualFiles.remove(handle) != null) return;
      }
      super.doClose(id, handle);
    }

    protected int doRead(int id, String handle, long offset, int length, byte[] data, int doff, AtomicReference<Boolean> eof) throws IOException {
      int[] status = {0};
      // Cleared first so bytes left by an earlier event are never returned for this read.
      setFileData(null);
      component.fireFileRead(id(), user(), handle, offset, length, status);
      check(status);
      // For a disk file the event can only refuse; sshd then reads the file itself.
      if (!virtualFiles.containsKey(handle)) return super.doRead(id, handle, offset, length, data, doff, eof);
      SFTPConnectionImpl c = connection();
      byte[] bytes = c != null ? c.getFileData() : null;
      setFileData(null);
      // No data means end of file; otherwise at most length bytes are copied, e.g. 1000 bytes
      // given for a 32768-byte request return 1000, and any bytes past length are dropped.
      if (bytes == null || bytes.length == 0) return -1;
      int n = Math.min(length, bytes.length);
      System.arraycopy(bytes, 0, data, doff, n);
      return n;
    }

    protected void doWrite(int id, String handle, long offset, int length, byte[] data, int doff, int remaining) throws IOException {
      int[] status = {0};
      // The written slice is exposed as FileData only while FileWrite runs and is cleared before
      // check, so a refusal leaves nothing behind; disk files are written after the event,
      // application files only through it.
      byte[] bytes = new byte[length];
      System.arraycopy(data, doff, bytes, 0, length);
      setFileData(bytes);
      component.fireFileWrite(id(), user(), handle, offset, status);
      setFileData(null);
      check(status);
      if (!virtualFiles.containsKey(handle)) super.doWrite(id, handle, offset, length, data, doff, remaining);
    }

    protected String doOpenDir(int id, String path, Path dir, LinkOption... options) throws IOException {
      int[] status = {0};
      String[] list;
      // The stale entry is removed first so only a list given during this DirList is used; holding
      // the lock makes DirList events from all channels run one at a time.
      synchronized (fileLists) {
        fileLists.remove(path);
        component.fireDirList(id(), user(), path, status);
        list = fileLists.remove(path);
      }
      check(status);
      // No list given: sshd opens the folder on disk.
      if (list == null) return super.doOpenDir(id, path, dir, options);
      String h = generateFileHandle(dir);
      virtualDirs.put(h, list);
      filePaths.put(h, path);
      return h;
    }

    /** A folder that the application lists is sent in one reply, each entry with the attributes GetAttributes gives it. */
    protected void doReadDir(Buffer buffer, int id) throws IOException {
      // The read position is saved so sshd's own doReadDir can read the handle again for a disk
      // folder.
      int pos = buffer.rpos();
      String handle = buffer.getString();
      String[] list = virtualDirs.get(handle);
      if (list == null) {
        buffer.rpos(pos);
        super.doReadDir(buffer, id);
        return;
      }
      String dir = filePaths.get(handle);
      // The whole list goes into the first reply; leaving an empty list makes the next READDIR on
      // this handle answer EOF, which ends the client's listing.
      virtualDirs.put(handle, new String[0]);
      if (list.length == 0) {
        sendStatus(prepareReply(buffer), id, SftpConstants.SSH_FX_EOF, "No more files");
        return;
      }
      Buffer reply = prepareReply(buffer);
      reply.putByte((byte) SftpConstants.SSH_FXP_NAME);
      reply.putInt(id);
      reply.putInt(list.length);
      for (String name : list) {
        String path = dir.endsWith("/") ? dir + name : dir + "/" + name;
        // Listed names are not looked up on disk: GetAttributes starts from an empty map typed as
        // a regular file, so the handler supplies sizes, times and folder types.
        Map<String, Object> attrs = attributes(path, 0, () -> new TreeMap<>(), SftpConstants.SSH_FILEXFER_TYPE_REGULAR);
        reply.putString(name);
        // Only SFTP version 3 carries the ls-style long name in each entry.
        if (getVersion() == SftpConstants.SFTP_V3) reply.putString(getLongName(fileSystem.getPath(name), name, attrs));
        writeAttrs(reply, attrs);
      }
      send(reply);
    }

    /** Fires GetAttributes with what the disk says (nothing, where the path is not on it), and answers with what it gives back. */
    private Map<String, Object> attributes(String path, int flags, DiskCall disk, int defaultType) throws IOException {
      // A path missing on disk starts from an empty map with defaultType; if the type is still 0
      // after the event, the disk's exception is rethrown, so a handler makes a path exist by
      // giving it a type. before and a come from the same map, so update writes back only what the
      // handler changed.
      Map<String, Object> attrs;
      IOException missing = null;
      try {
        attrs = new TreeMap<>(disk.call());
      } catch (IOException e) {
        missing = e;
        attrs = new TreeMap<>();
      }
      Attrs before = new Attrs(attrs);
      Attrs a = new Attrs(attrs);
      if (missing != null) a.type[0] = defaultType;
      int[] status = {0};
      component.fireGetAttributes(id(), user(), path, flags, a.type, a.size, a.owner, a.group, a.permissions,
          a.atime, a.ctime, a.mtime, a.bits, a.bitsValid, a.other, status);
      check(status);
      if (missing != null && a.type[0] == 0) throw missing;
      return a.update(attrs, before);
    }

    protected Map<String, Object> doStat(int id, String path, int flags) throws IOException {
      // Stat and LStat pass type 0, so a path missing on disk stays missing unless the handler
      // gives it a type.
      return attributes(path, flags, () -> super.doStat(id, path, flags), 0);
    }

    protected Map<String, Object> doLStat(int id, String path, int flags) throws IOException {
      return attributes(path, flags, () -> super.doLStat(id, path, flags), 0);
    }

    protected Map<String, Object> doFStat(int id, String handle, int flags) throws IOException {
      String path = filePaths.get(handle);
      if (path == null) return super.doFStat(id, handle, flags);
      // Handles the application serves have nothing on disk: the event starts empty, typed as a
      // folder for a listed folder and as a regular file otherwise.
      if (virtualFiles.containsKey(handle) || virtualDirs.containsKey(handle))
        return attributes(path, flags, () -> new TreeMap<>(), virtualDirs.containsKey(handle)
            ? SftpConstants.SSH_FILEXFER_TYPE_DIRECTORY : SftpConstants.SSH_FILEXFER_TYPE_REGULAR);
      return attributes(path, flags, () -> super.doFStat(id, handle, flags), 0);
    }

    private void setAttributes(String path, Map<String, ?> attrs) throws IOException {
      // The handler sees the requested values but cannot change them, as they go out by value; it
      // can only refuse.
      Attrs a = new Attrs(attrs);
      int[] status = {0};
      component.fireSetAttributes(id(), user(), path, a.type[0], a.size[0], a.owner[0], a.group[0], a.permissions[0],
          a.atime[0], a.ctime[0], a.mtime[0], a.bits[0], a.bitsValid[0], a.other[0], status);
      check(status);
    }

    protected void doSetStat(int id, String path, int cmd, String extension, Map<String, ?> attrs, Boolean followLinks) throws IOException {
      setAttributes(path, attrs);
      // Without a refusal sshd applies the change on disk.
      super.doSetStat(id, path, cmd, extension, attrs, followLinks);
    }

    protected void doFSetStat(int id, String handle, Map<String, ?> attrs) throws IOException {
      String path = filePaths.get(handle);
      // A handle without a recorded path is reported by its handle text; handles the application
      // serves skip the disk update.
      setAttributes(path != null ? path : handle, attrs);
      if (!virtualFiles.containsKey(handle) && !virtualDirs.containsKey(handle)) super.doFSetStat(id, handle, attrs);
    }

    protected void doRemoveFile(int id, String path) throws IOException {
      int[] status = {0};
      component.fireFileRemove(id(), user(), path, status);
      // Removal, rename and folder creation and removal all work this way: only a refusal stops
      // the disk operation, and the handler cannot carry it out itself.
      check(status);
      super.doRemoveFile(id, path);
    }

    protected void doRename(int id, String oldPath, String newPath, int flags) throws IOException {
      int[] status = {0};
      component.fireFileRename(id(), user(), oldPath, newPath, flags, status);
      check(status);
      super.doRename(id, oldPath, newPath, flags);
    }

    protected void doMakeDirectory(int id, String path, Map<String, ?> attrs) throws IOException {
      Attrs a = new Attrs(attrs);
      int[] status = {0};
      component.fireDirCreate(id(), user(), path, a.type[0], a.size[0], a.owner[0], a.group[0], a.permissions[0],
          a.atime[0], a.ctime[0], a.mtime[0], a.bits[0], a.bitsValid[0], a.other[0], status);
      check(status);
      // The handler sees the requested attributes but cannot change them; without a refusal sshd
      // creates the folder on disk.
      super.doMakeDirectory(id, path, attrs);
    }

    protected void doRemoveDirectory(int id, String path) throws IOException {
      int[] status = {0};
      component.fireDirRemove(id(), user(), path, status);
      check(status);
      super.doRemoveDirectory(id, path);
    }

    private SimpleImmutableEntry<Path, Boolean> resolve(String path, int controlFlags, SimpleImmutableEntry<Path, Boolean> result) throws IOException {
      String real = result.getKey().toString();
      String[] realPath = {real};
      int[] status = {0};
      component.fireResolvePath(id(), user(), path, controlFlags, realPath, status);
      check(status);
      // sshd resolves the path first and the handler may replace the result; null or the same text
      // keeps sshd's entry, and a replacement keeps sshd's existence flag. controlFlags is passed
      // as 0 by both callers.
      if (realPath[0] == null || realPath[0].equals(real)) return result;
      return new SimpleImmutableEntry<>(fileSystem.getPath(realPath[0]), result.getValue());
    }

    protected SimpleImmutableEntry<Path, Boolean> doRealPathV345(int id, String path, Path p, LinkOption... options) throws IOException {
      return resolve(path, 0, super.doRealPathV345(id, path, p, options));
    }

    protected SimpleImmutableEntry<Path, Boolean> doRealPathV6(int id, String path, Collection<String> extra, Path p, LinkOption... options) throws IOException {
      return resolve(path, 0, super.doRealPathV6(id, path, extra, p, options));
    }
  }

  /** An operation that the application refused through its statusCode. */
  private static final class Refusal extends SftpException {
    /**
     * As an SftpException it carries the status code that sshd sends to the client.
     */
    Refusal(int status, String message) {
      super(status, message);
    }
  }

  /**
   * Like a Supplier but allowed to throw IOException, so the super calls can be passed into
   * attributes as lambdas.
   */
  private interface DiskCall {
    Map<String, Object> call() throws IOException;
  }
}
