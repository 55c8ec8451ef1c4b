/*
 * Runs Psclient against an Apache SSHD server on loopback whose powershell subsystem comes from
 * PowerShellStandIn.factory(). start brings up a new server and a new component before each test,
 * and stop logs off and stops the server after it. Each test calls logOn, which registers the
 * test's listener before logging on, then runs commands with execute and reads results through the
 * index-selected PSObject getters. The listener appends every PSObject and error event to events,
 * and tests compare that list once execute has returned.
 */
package melbevan;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.PowerShellStandIn;

/**
 * Psclient against the remoting stand-in mounted as the powershell subsystem of an SshServer on
 * 127.0.0.1 (a port the system picks).
 */
@Timeout(30)
class PsclientTest {
  private SshServer server;
  private Psclient ps;
  /**
   * Holds one entry per event in arrival order: "baseType:value" for an object,
   * "error:description" for an error, so tests can compare the whole list at once.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();

  private class Listener extends DefaultPsclientEventListener {
    /**
     * Accepts any host key, because SimpleGeneratorHostKeyProvider gives the server a key the test
     * has no copy of in advance.
     */
    public void SSHServerAuthentication(PsclientSSHServerAuthenticationEvent e) { e.accept = true; }

    public void PSObject(PsclientPSObjectEvent e) { events.add(e.baseType + ":" + e.value); }

    public void error(PsclientErrorEvent e) { events.add("error:" + e.description); }
  }

  @BeforeEach
  void start() throws Exception {
    server = SshServer.setUpDefaultServer();
    server.setHost("127.0.0.1");
    // Port 0 lets the system choose; logOn reads the bound port back with server.getPort() after
    // start.
    server.setPort(0);
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    // Only user/secret passes, the same pair the component is given below.
    server.setPasswordAuthenticator((user, password, session) -> user.equals("user") && password.equals("secret"));
    server.setSubsystemFactories(List.of(PowerShellStandIn.factory()));
    server.start();
    // Every component used here goes through LicenseGate.pass, which hands back the Psclient it
    // was given.
    ps = LicenseGate.pass(new Psclient());
    ps.setSSHUser("user");
    ps.setSSHPassword("secret");
    ps.setTimeout(10);
  }

  @AfterEach
  void stop() throws Exception {
    ps.SSHLogoff();
    server.stop(true);
  }

  private void logOn(DefaultPsclientEventListener l) throws Exception {
    // The listener must be registered before logon, or the SSHServerAuthentication event would
    // find no one to accept the host key.
    ps.addPsclientEventListener(l);
    ps.SSHLogon("127.0.0.1", server.getPort());
    assertTrue(ps.isConnected());
  }

  @Test
  void writeOutputGivesTwoStringObjects() throws Exception {
    logOn(new Listener());
    ps.execute("Write-Output alpha 'beta gamma'");
    // One command with two arguments, one of them quoted, yields two string objects, and the
    // quoted words stay together as "beta gamma".
    assertEquals(List.of("System.String:alpha", "System.String:beta gamma"), events);
    assertEquals(2, ps.getPSObjectCount());
    // The index chooses the object that the getPSObject* calls read; index 1 is the second object.
    ps.setPSObjectIndex(1);
    assertEquals("System.String", ps.getPSObjectBaseType());
    assertEquals("beta gamma", ps.getPSObjectValue());
    ps.clearOutput();
    assertEquals(0, ps.getPSObjectCount());
  }

  @Test
  void getChildItemGivesOneObjectPerFile(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("a.txt"), "12345");
    Files.writeString(dir.resolve("b.log"), "");
    logOn(new Listener());
    // The folder path is wrapped in single quotes so that a temporary path with spaces still
    // reaches Get-ChildItem as one argument.
    ps.execute("Get-ChildItem '" + dir + "'");
    assertEquals(2, ps.getPSObjectCount());
    ps.setPSObjectIndex(0);
    assertEquals("System.IO.FileInfo", ps.getPSObjectBaseType());
    assertEquals("a.txt", ps.getPropertyValue("Name"));
    // Property values come back as text: the five bytes of "12345" read as "5".
    assertEquals("5", ps.getPropertyValue("Length"));
    assertTrue(ps.getPSObject().containsKey("FullName"));
    ps.setPSObjectIndex(1);
    assertEquals("b.log", ps.getPropertyValue("Name"));
    assertEquals("0", ps.getPropertyValue("Length"));
    // With two objects, the valid indexes are 0 and 1, so 2 is refused.
    assertThrows(MelbeVanException.class, () -> ps.setPSObjectIndex(2));
  }

  @Test
  void unknownCommandFiresError() throws Exception {
    logOn(new Listener());
    ps.execute("Frobnicate now");
    assertEquals(1, events.size());
    // The events list is given as the message so a failure shows what arrived instead.
    assertTrue(events.get(0).startsWith("error:") && events.get(0).contains("Frobnicate"), events.toString());
    assertEquals(0, ps.getPSObjectCount());
  }

  @Test
  void interruptStopsARunningPipeline() throws Exception {
    // interrupt is called from inside the PSObject handler, that is while execute is still running
    // the pipeline.
    logOn(new Listener() {
      public void PSObject(PsclientPSObjectEvent e) {
        super.PSObject(e);
        try {
          ps.interrupt();
        } catch (MelbeVanException x) {
          throw new IllegalStateException(x);
        }
      }
    });
    long start = System.nanoTime();
    ps.execute("Write-Output ready; Start-Sleep -Seconds 60; Write-Output never");
    // 20_000_000_000 ns is 20 s, well under the 60 s sleep, so passing shows the pipeline stopped
    // early rather than finishing.
    assertTrue(System.nanoTime() - start < 20_000_000_000L);
    assertEquals(List.of("System.String:ready"), events);
    // The session stays usable.
    ps.execute("Write-Output again");
    // "Write-Output again" writes one object, so a count of 2 implies the earlier "ready" object
    // is still held, as output stays until clearOutput.
    assertEquals(2, ps.getPSObjectCount());
  }
}
