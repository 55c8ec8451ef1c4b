/*
 * Drives Sftpserver through sshd's SftpClient over loopback, with a Listener that decides
 * authentication and records file events as text. start only configures the server and starts the
 * client; each test passes its own Listener subclass to listen, which registers it and only then
 * starts listening, and logIn opens an authenticated session to the chosen port. Tests check
 * results both through the client and directly on disk under the temporary root. The events list
 * and the disconnected latch are shared between the server's event calls and the test thread.
 */
package melbevan;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.client.session.ClientSession.ClientSessionEvent;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.apache.sshd.sftp.common.SftpException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sftpserver on 127.0.0.1 (a port the system picks) against sshd's SftpClient: log in through the
 * SSHUserAuthRequest event, files on disk under RootDirectory or the user's home folder, files and
 * folders that the application serves from its events, refusals by statusCode, and a connection
 * dropped from the map.
 */
@Timeout(30)
class SftpserverTest {
  /**
   * JUnit creates a new empty folder for each test; it is the server's RootDirectory and the place
   * where on-disk results are checked.
   */
  @TempDir
  Path root;
  private Sftpserver server;
  private SshClient client;
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Released by the first disconnected event; only the connection-dropping test waits on it.
   */
  private final CountDownLatch disconnected = new CountDownLatch(1);

  /** Accepts the password "secret"; the user "jail" gets the folder "home" under the root. */
  private class Listener extends DefaultSftpserverEventListener {
    public void SSHUserAuthRequest(SftpserverSSHUserAuthRequestEvent e) {
      // Only the password method with "secret" is accepted; authParam carries the password here.
      e.accept = "password".equals(e.authMethod) && "secret".equals(e.authParam);
      // The home folder must exist before "jail" logs in; the test creates it just before that
      // logon.
      if (e.user.equals("jail")) e.homeDir = root.resolve("home").toString();
    }

    public void fileOpen(SftpserverFileOpenEvent e) { events.add("open " + e.path); }

    public void fileRename(SftpserverFileRenameEvent e) { events.add("rename " + e.path + " " + e.newPath); }

    public void fileRemove(SftpserverFileRemoveEvent e) { events.add("remove " + e.path); }

    public void disconnected(SftpserverDisconnectedEvent e) {
      events.add("disconnected " + e.connectionId);
      disconnected.countDown();
    }
  }

  @BeforeEach
  void start() throws Exception {
    server = LicenseGate.pass(new Sftpserver());
    server.setLocalHost("127.0.0.1");
    // Port 0 lets the system choose; listen checks that getLocalPort reports a real port once
    // listening.
    server.setLocalPort(0);
    server.setRootDirectory(root.toString());
    client = SshClient.setUpDefaultClient();
    client.start();
  }

  @AfterEach
  void stop() throws Exception {
    server.shutdown();
    client.stop();
  }

  private void listen(SftpserverEventListener l) throws Exception {
    server.addSftpserverEventListener(l);
    // Listening starts only after the listener is added, so no connection can arrive before it and
    // miss events.
    server.setListening(true);
    assertTrue(server.getLocalPort() > 0);
  }

  private ClientSession logIn(String user, String password) throws Exception {
    // The 5000 ms bounds keep a refused or stuck connect or auth from waiting until the class
    // timeout.
    ClientSession s = client.connect(user, "127.0.0.1", server.getLocalPort()).verify(5000).getSession();
    s.addPasswordIdentity(password);
    s.auth().verify(5000);
    return s;
  }

  private static String read(SftpClient sftp, String path) throws Exception {
    return new String(sftp.read(path).readAllBytes(), StandardCharsets.UTF_8);
  }

  private static List<String> list(SftpClient sftp, String path) throws Exception {
    List<String> names = new ArrayList<>();
    for (SftpClient.DirEntry d : sftp.readDir(path)) {
      // Names that start with "." are skipped, so entries such as "." and ".." do not enter the
      // comparisons.
      if (!d.getFilename().startsWith(".")) names.add(d.getFilename());
    }
    // Sorting in natural order means the server's listing order does not matter; "sub" comes
    // before "up.txt".
    names.sort(null);
    return names;
  }

  @Test
  void logInAndWorkWithFilesOnDisk() throws Exception {
    listen(new Listener());
    ClientSession wrong = client.connect("user", "127.0.0.1", server.getLocalPort()).verify(5000).getSession();
    wrong.addPasswordIdentity("guess");
    // The wrong password must make auth fail; any exception type counts.
    assertThrows(Exception.class, () -> wrong.auth().verify(5000));
    wrong.close();

    try (ClientSession s = logIn("user", "secret"); SftpClient sftp = SftpClientFactory.instance().createSftpClient(s)) {
      try (OutputStream out = sftp.write("/up.txt")) {
        out.write("uploaded".getBytes(StandardCharsets.UTF_8));
      }
      // The client path "/up.txt" maps to up.txt directly under RootDirectory.
      assertEquals("uploaded", Files.readString(root.resolve("up.txt")));
      sftp.mkdir("/sub");
      assertEquals(List.of("sub", "up.txt"), list(sftp, "/"));
      assertEquals("uploaded", read(sftp, "/up.txt"));
      sftp.rename("/up.txt", "/sub/moved.txt");
      assertEquals("uploaded", Files.readString(root.resolve("sub/moved.txt")));
      sftp.remove("/sub/moved.txt");
      sftp.rmdir("/sub");
      assertEquals(List.of(), list(sftp, "/"));
      // Only this session is expected in the map, since the refused one has been closed.
      assertEquals(1, server.getConnections().size());
    }
    // Checked after the session closed, with containsAll, because other events such as
    // disconnected are in the list as well.
    assertTrue(events.containsAll(List.of("open /up.txt", "rename /up.txt /sub/moved.txt", "remove /sub/moved.txt")), events.toString());

    // A home folder given at log-on takes the place of RootDirectory.
    Files.createDirectory(root.resolve("home"));
    // For "jail", "/" now maps to root/home, as the check after the block shows.
    try (ClientSession s = logIn("jail", "secret"); SftpClient sftp = SftpClientFactory.instance().createSftpClient(s)) {
      try (OutputStream out = sftp.write("/mine.txt")) {
        out.write('x');
      }
    }
    assertTrue(Files.exists(root.resolve("home/mine.txt")));
  }

  @Test
  void applicationServesFilesAndFolders() throws Exception {
    byte[] content = "served by the application".getBytes(StandardCharsets.UTF_8);
    ByteArrayCollector written = new ByteArrayCollector();
    listen(new Listener() {
      public void fileOpen(SftpserverFileOpenEvent e) {
        // Setting a handle claims the file for the application. Files whose handle is left unset
        // are served from disk, as in the first test.
        if (e.path.startsWith("/virtual/")) e.handle = "v:" + e.path;
      }

      public void fileRead(SftpserverFileReadEvent e) {
        // The handler supplies no data for other handles or at or past the end; with content at 25
        // bytes, a read at offset 25 gets nothing, which ends the client's whole-file read.
        if (!e.handle.equals("v:/virtual/read.txt") || e.fileOffset >= content.length) return;
        try {
          // n is the smaller of the request and what remains; a request of 32768 bytes at offset 0
          // gives n = 25. The casts hold because the content is far below the int range.
          int n = (int) Math.min(e.length, content.length - e.fileOffset);
          // The data for this read is handed back through the connection object found by the
          // event's connectionId.
          server.getConnections().item(e.connectionId).setFileData(content, (int) e.fileOffset, n);
        } catch (MelbeVanException x) {
          throw new IllegalStateException(x);
        }
      }

      public void fileWrite(SftpserverFileWriteEvent e) {
        // getFileData holds this write's bytes, and each chunk is appended, so a write spread over
        // several events still joins up.
        if (e.handle.startsWith("v:")) written.add(server.getConnections().item(e.connectionId).getFileData());
      }

      public void dirList(SftpserverDirListEvent e) {
        if (!e.path.equals("/virtual")) return;
        try {
          // The two names listed for /virtual then get their attributes from the getAttributes
          // handler.
          server.setFileList(e.path, new String[] {"read.txt", "folder"});
        } catch (MelbeVanException x) {
          throw new IllegalStateException(x);
        }
      }

      public void getAttributes(SftpserverGetAttributesEvent e) {
        // The readDir check expects only "folder", which is given fileType 2, to be reported as a
        // directory, and stat expects read.txt's size from fileSize.
        if (e.path.equals("/virtual/folder")) e.fileType = 2;
        if (e.path.equals("/virtual/read.txt")) {
          e.fileType = 1;
          e.fileSize = content.length;
        }
      }
    });
    try (ClientSession s = logIn("user", "secret"); SftpClient sftp = SftpClientFactory.instance().createSftpClient(s)) {
      assertEquals("served by the application", read(sftp, "/virtual/read.txt"));
      assertEquals(content.length, sftp.stat("/virtual/read.txt").getSize());
      List<String> dirs = new ArrayList<>();
      for (SftpClient.DirEntry d : sftp.readDir("/virtual")) {
        if (d.getAttributes().isDirectory()) dirs.add(d.getFilename());
      }
      assertEquals(List.of("folder"), dirs);
      try (OutputStream out = sftp.write("/virtual/new.txt")) {
        out.write("kept by the application".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals("kept by the application", written.toString());
      // missing.txt gets no attributes from the handler, and stat on it is expected to fail.
      assertThrows(SftpException.class, () -> sftp.stat("/virtual/missing.txt"));
    }
    // Nothing under /virtual reached the disk, not even the file the client wrote.
    assertFalse(Files.exists(root.resolve("virtual")));
  }

  @Test
  void statusCodeRefusesAnOperation() throws Exception {
    Files.writeString(root.resolve("keep.txt"), "kept");
    listen(new Listener() {
      public void fileRemove(SftpserverFileRemoveEvent e) {
        // The refusal reaches the client as SftpException status 3, with the text from
        // setErrorMessage in its message.
        e.statusCode = 3;
        try {
          server.getConnections().item(e.connectionId).setErrorMessage("not this one");
        } catch (MelbeVanException x) {
          throw new IllegalStateException(x);
        }
      }

      public void resolvePath(SftpserverResolvePathEvent e) {
        // Only "/alias" is rewritten; canonicalPath returns realPath in its place.
        if (e.originalPath.equals("/alias")) e.realPath = "/keep.txt";
      }
    });
    try (ClientSession s = logIn("user", "secret"); SftpClient sftp = SftpClientFactory.instance().createSftpClient(s)) {
      SftpException x = assertThrows(SftpException.class, () -> sftp.remove("/keep.txt"));
      assertEquals(3, x.getStatus());
      assertTrue(x.getMessage().contains("not this one"), x.getMessage());
      assertEquals("/keep.txt", sftp.canonicalPath("/alias"));
    }
    // The refused remove left the file on disk.
    assertTrue(Files.exists(root.resolve("keep.txt")));
  }

  @Test
  void connectionRequestDecidesAndKeysAreExchangedAgain() throws Exception {
    // A one-element array, because the anonymous listener can only capture effectively final
    // locals but must see the later change.
    boolean[] open = {false};
    // Counts down on each status message that starts with "Key exchange"; two are awaited after
    // exchangeKeys.
    CountDownLatch keys = new CountDownLatch(2);
    listen(new Listener() {
      public void connectionRequest(SftpserverConnectionRequestEvent e) {
        // Refuses every connection while open[0] is false, and any address other than loopback
        // after that.
        e.accept = open[0] && e.address.equals("127.0.0.1");
      }

      public void SSHStatus(SftpserverSSHStatusEvent e) {
        if (e.message.startsWith("Key exchange")) keys.countDown();
      }
    });
    // The first logon must fail because the listener still refuses connections.
    assertThrows(Exception.class, () -> logIn("user", "secret").close());
    open[0] = true;
    try (ClientSession s = logIn("user", "secret")) {
      // With one connection, the first key of the map is its connection id.
      server.exchangeKeys((String) server.getConnections().keySet().iterator().next());
      assertTrue(keys.await(5, TimeUnit.SECONDS));
    }
  }

  @Test
  void droppingAConnectionFromTheMapEndsTheSession() throws Exception {
    listen(new Listener());
    try (ClientSession s = logIn("user", "secret")) {
      SFTPConnection c = (SFTPConnection) server.getConnections().values().iterator().next();
      assertEquals("127.0.0.1", c.getRemoteHost());
      // Setting connected false on the map's connection object ends the session from the server's
      // side.
      c.setConnected(false);
      s.waitFor(EnumSet.of(ClientSessionEvent.CLOSED), 5000);
      assertTrue(s.isClosed());
      assertTrue(disconnected.await(5, TimeUnit.SECONDS));
      assertTrue(events.contains("disconnected " + c.getConnectionId()), events.toString());
      // The closed connection has been removed from the map.
      assertTrue(server.getConnections().isEmpty());
    }
  }

  /** Collects what the application is given to write. */
  private static final class ByteArrayCollector {
    /**
     * Its methods are synchronized because fileWrite runs on a server thread while toString runs
     * on the test thread.
     */
    private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();

    synchronized void add(byte[] b) { bytes.writeBytes(b); }

    public synchronized String toString() { return bytes.toString(StandardCharsets.UTF_8); }
  }
}
