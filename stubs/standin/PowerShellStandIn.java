/*
 * STAND-IN for a PowerShell remoting server (no real one can be had here). It speaks the
 * out-of-process remoting protocol (FenlaVik.Psrp) on its input and output, the way the
 * "powershell" SSH subsystem does, and runs a very small command set for real:
 * Write-Output ARGS (one string object each), Get-ChildItem [PATH] (that folder of this machine,
 * one object per entry with Name, Length, FullName, Mode, LastWriteTime and PSIsContainer) and
 * Start-Sleep [-Seconds] N (so that a running pipeline can be interrupted); statements may be joined
 * with ';'. Anything else comes back as an error record.
 *
 * Start an SSH server on 127.0.0.1 with it as the powershell subsystem (password logon):
 *   java -cp "target/classes:target/lib/*" standin.PowerShellStandIn PORT USER PASSWORD
 * or speak the protocol on standard input and output:
 *   java -cp "target/classes:target/lib/*" standin.PowerShellStandIn --stdio
 */
package standin;

import FenlaVik.CoreException;
import FenlaVik.Psrp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.subsystem.SubsystemFactory;

/**
 * Serves the PowerShell out-of-process remoting protocol over an SSH subsystem or standard
 * streams. serve reads one packet per line, acknowledges each one, reassembles Data fragments and
 * answers runspace pool setup. Each pipeline runs on its own daemon thread, keyed by its pid in
 * stops; a Signal or destroy releases that latch, which ends Start-Sleep and marks the pipeline
 * stopped. Unlike PowerShell, it runs only Write-Output, Get-ChildItem and Start-Sleep. It splits
 * statements at ';' and newlines, with no pipes or variables, and takes only the first Cmd of a
 * pipeline.
 */
public class PowerShellStandIn implements Command {
  private InputStream in;
  private OutputStream out;
  private ExitCallback exit;
  private final Map<UUID, CountDownLatch> stops = new ConcurrentHashMap<>();
  private final Psrp.Defragmenter defragmenter = new Psrp.Defragmenter();
  private long lastObjectId = 0;

  /** The factory that mounts the stand-in as sshd-core's "powershell" subsystem. */
  public static SubsystemFactory factory() {
    return new SubsystemFactory() {
      public String getName() { return "powershell"; }

      public Command createSubsystem(ChannelSession channel) { return new PowerShellStandIn(); }
    };
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 1 && args[0].equals("--stdio")) {
      new PowerShellStandIn().serve(System.in, System.out);
      return;
    }
    if (args.length != 3) {
      System.err.println("usage: PowerShellStandIn PORT USER PASSWORD | --stdio");
      System.exit(2);
    }
    SshServer server = SshServer.setUpDefaultServer();
    server.setHost("127.0.0.1");
    server.setPort(Integer.parseInt(args[0]));
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    server.setPasswordAuthenticator((user, password, session) -> user.equals(args[1]) && password.equals(args[2]));
    server.setSubsystemFactories(Collections.singletonList(factory()));
    server.start();
    System.out.println("listening on 127.0.0.1:" + server.getPort());
    Thread.currentThread().join();
  }

  public void setInputStream(InputStream in) { this.in = in; }

  public void setOutputStream(OutputStream out) { this.out = out; }

  public void setErrorStream(OutputStream err) { }

  public void setExitCallback(ExitCallback exit) { this.exit = exit; }

  public void start(ChannelSession channel, Environment env) {
    Thread t = new Thread(() -> {
      int code = 0;
      try {
        serve(in, out);
      } catch (Exception e) {
        code = 1;
      }
      if (exit != null) exit.onExit(code);
    }, "powershell stand-in");
    t.setDaemon(true);
    t.start();
  }

  public void destroy(ChannelSession channel) {
    stops.values().forEach(CountDownLatch::countDown);
  }

  /** Reads packets until the client closes the runspace pool or its input ends. */
  public void serve(InputStream input, OutputStream output) throws IOException, CoreException {
    out = output;
    BufferedReader r = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    for (String line = r.readLine(); line != null; line = r.readLine()) {
      if (line.trim().length() == 0) continue;
      Psrp.Packet p = Psrp.Packet.parse(line);
      switch (p.kind) {
        case "Command":
          stops.put(p.psGuid, new CountDownLatch(1));
          send(new Psrp.Packet("CommandAck", p.psGuid, null));
          break;
        case "Signal":
          CountDownLatch stop = stops.get(p.psGuid);
          if (stop != null) stop.countDown();
          send(new Psrp.Packet("SignalAck", p.psGuid, null));
          break;
        case "Close":
          send(new Psrp.Packet("CloseAck", p.psGuid, null));
          if (p.psGuid.equals(Psrp.EMPTY)) return;
          stops.remove(p.psGuid);
          break;
        case "Data":
          send(new Psrp.Packet("DataAck", p.psGuid, null));
          for (Psrp.Message m : defragmenter.add(p.data)) handle(m);
          break;
        default:
          break;
      }
    }
  }

  private synchronized void send(Psrp.Packet p) throws IOException {
    out.write(p.toLine().getBytes(StandardCharsets.UTF_8));
    out.flush();
  }

  private synchronized void send(UUID guid, Psrp.Message m) throws IOException {
    send(new Psrp.Packet("Data", guid, Psrp.fragment(++lastObjectId, m)));
  }

  private void handle(Psrp.Message m) throws IOException, CoreException {
    if (m.type == Psrp.INIT_RUNSPACEPOOL) {
      send(Psrp.EMPTY, reply(m, Psrp.SESSION_CAPABILITY, Psrp.EMPTY, Psrp.sessionCapability()));
      // The application private data is an empty dictionary, whereas PowerShell sends its
      // PSVersionTable there.
      send(Psrp.EMPTY, reply(m, Psrp.APPLICATION_PRIVATE_DATA, Psrp.EMPTY, Psrp.members("<Obj N=\"ApplicationPrivateData\" RefId=\"1\">"
          + "<TN RefId=\"0\"><T>System.Management.Automation.PSPrimitiveDictionary</T><T>System.Collections.Hashtable</T>"
          + "<T>System.Object</T></TN><DCT /></Obj>")));
      send(Psrp.EMPTY, reply(m, Psrp.RUNSPACEPOOL_STATE, Psrp.EMPTY, Psrp.members(Psrp.prim("I32", "RunspaceState", Psrp.RUNSPACE_OPENED))));
    } else if (m.type == Psrp.CREATE_PIPELINE) {
      List<String> commands = Psrp.values(m.data, "Cmd");
      String script = commands.isEmpty() ? "" : commands.get(0);
      Thread t = new Thread(() -> run(m, script), "powershell stand-in pipeline");
      t.setDaemon(true);
      t.start();
    }
  }

  private static Psrp.Message reply(Psrp.Message to, int type, UUID pid, String data) {
    return new Psrp.Message(Psrp.DESTINATION_CLIENT, type, to.rpid, pid, data);
  }

  /** Runs each statement of the script in turn, then reports the pipeline's state. */
  private void run(Psrp.Message m, String script) {
    CountDownLatch stop = stops.computeIfAbsent(m.pid, k -> new CountDownLatch(1));
    int state = Psrp.PIPELINE_COMPLETED;
    try {
      for (String statement : statements(script)) {
        if (stop.getCount() == 0) break;
        List<String> words = words(statement);
        if (words.isEmpty()) continue;
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        if (name.equalsIgnoreCase("Write-Output")) {
          for (String a : args) send(m.pid, reply(m, Psrp.PIPELINE_OUTPUT, m.pid, Psrp.prim("S", null, a)));
        } else if (name.equalsIgnoreCase("Get-ChildItem")) {
          listFolder(m, args);
        } else if (name.equalsIgnoreCase("Start-Sleep")) {
          List<String> rest = new ArrayList<>(args);
          rest.removeIf(a -> a.equalsIgnoreCase("-Seconds"));
          stop.await(rest.isEmpty() ? 0 : Long.parseLong(rest.get(0)), TimeUnit.SECONDS);
        } else {
          // Any other name is reported as not recognized, even a cmdlet that PowerShell itself
          // provides.
          error(m, "The term '" + name + "' is not recognized as a name of a cmdlet, function, script file, or executable program.",
              "CommandNotFoundException", "System.Management.Automation.CommandNotFoundException");
        }
      }
      if (stop.getCount() == 0) state = Psrp.PIPELINE_STOPPED;
      send(m.pid, reply(m, Psrp.PIPELINE_STATE, m.pid, Psrp.members(Psrp.prim("I32", "PipelineState", state))));
    } catch (Exception e) {
      // The session is gone; there is nobody left to tell.
    }
  }

  private void listFolder(Psrp.Message m, List<String> args) throws IOException {
    List<String> rest = new ArrayList<>(args);
    rest.removeIf(a -> a.equalsIgnoreCase("-Path"));
    File dir = Paths.get(rest.isEmpty() ? "." : rest.get(0)).toAbsolutePath().toFile();
    // listFiles includes hidden entries, whereas PowerShell's Get-ChildItem leaves hidden items
    // out unless -Force is given.
    File[] files = dir.listFiles();
    if (files == null) {
      error(m, "Cannot find path '" + dir + "' because it does not exist.", "PathNotFound,Microsoft.PowerShell.Commands.GetChildItemCommand",
          "System.Management.Automation.ItemNotFoundException");
      return;
    }
    Arrays.sort(files);
    for (File f : files) {
      String type = f.isDirectory() ? "System.IO.DirectoryInfo" : "System.IO.FileInfo";
      // Mode is always "d----" or "-a---", whatever the entry's real attributes are, unlike
      // PowerShell, which reflects them.
      String props = Psrp.prim("S", "Name", f.getName()) + (f.isDirectory() ? "" : Psrp.prim("I64", "Length", f.length()))
          + Psrp.prim("S", "FullName", f.getAbsolutePath()) + Psrp.prim("S", "Mode", f.isDirectory() ? "d----" : "-a---")
          + Psrp.prim("DT", "LastWriteTime", Instant.ofEpochMilli(f.lastModified())) + Psrp.prim("B", "PSIsContainer", f.isDirectory());
      send(m.pid, reply(m, Psrp.PIPELINE_OUTPUT, m.pid, Psrp.obj(null, 0,
          new String[] {type, "System.IO.FileSystemInfo", "System.MarshalByRefObject", "System.Object"}, f.getAbsolutePath(), props)));
    }
  }

  private void error(Psrp.Message m, String message, String errorId, String exceptionType) throws IOException {
    String exception = Psrp.obj("Exception", 1, new String[] {exceptionType, "System.Exception", "System.Object"}, message,
        Psrp.prim("S", "Message", message));
    String record = "<Obj RefId=\"0\"><TN RefId=\"0\"><T>System.Management.Automation.ErrorRecord</T><T>System.Object</T></TN>"
        + "<ToString>" + Psrp.escape(message) + "</ToString><MS>" + exception + "<Nil N=\"TargetObject\" />"
        + Psrp.prim("S", "FullyQualifiedErrorId", errorId) + Psrp.prim("I32", "ErrorCategory_Category", 13)
        + Psrp.prim("S", "ErrorCategory_Reason", exceptionType.substring(exceptionType.lastIndexOf('.') + 1)) + "</MS></Obj>";
    send(m.pid, reply(m, Psrp.ERROR_RECORD, m.pid, record));
  }

  /** The statements of a script: split at ';' outside quotes. */
  static List<String> statements(String script) {
    List<String> ret = new ArrayList<>();
    StringBuilder b = new StringBuilder();
    char quote = 0;
    for (char c : script.toCharArray()) {
      if (quote == 0 && (c == ';' || c == '\n')) {
        ret.add(b.toString());
        b.setLength(0);
        continue;
      }
      if (c == '\'' || c == '"') quote = quote == 0 ? c : quote == c ? 0 : quote;
      b.append(c);
    }
    ret.add(b.toString());
    return ret;
  }

  /** The words of a statement: split at blanks and commas outside quotes, quotes removed. */
  static List<String> words(String statement) {
    List<String> ret = new ArrayList<>();
    StringBuilder b = null;
    char quote = 0;
    for (char c : statement.toCharArray()) {
      if (quote != 0) {
        if (c == quote) quote = 0;
        else b.append(c);
      } else if (c == '\'' || c == '"') {
        quote = c;
        if (b == null) b = new StringBuilder();
      } else if (Character.isWhitespace(c) || c == ',') {
        if (b != null) ret.add(b.toString());
        b = null;
      } else {
        if (b == null) b = new StringBuilder();
        b.append(c);
      }
    }
    if (b != null) ret.add(b.toString());
    return ret;
  }
}
