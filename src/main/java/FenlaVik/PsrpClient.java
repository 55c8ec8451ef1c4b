/*
 * A client for a line-based remoting protocol over a pair of streams, which opens a runspace pool,
 * runs pipelines and closes the pool. A daemon reader thread turns the input into queued non-blank
 * lines and finishes with END, after queuing any read error. Everything else runs on the caller's
 * thread, where next() takes one packet at a time from that queue before a deadline. Calls go
 * open(), then execute() one at a time, then close(), while interrupt() may come from another
 * thread during execute. The shared defragmenter rebuilds messages from Data packets across all
 * these calls.
 */
package FenlaVik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client end of a remoting session over one subsystem channel: opens the runspace pool, runs
 * one pipeline at a time and hands its output objects and error records to the caller, on the
 * caller's thread. A reader thread only queues the lines that come in.
 */
public class PsrpClient {
  /** Receives a pipeline's output. */
  public interface Output {
    void object(Psrp.PSObject o);

    void error(Psrp.PSObject record);
  }

  /**
   * After END is taken, next() puts it back, so every later wait also fails at once instead of
   * timing out.
   */
  private static final Object END = new Object();

  private final OutputStream out;
  /**
   * Holds the incoming lines, then at most one IOException, then END, and only the reader thread
   * adds to it.
   */
  private final BlockingQueue<Object> lines = new LinkedBlockingQueue<>();
  private final Psrp.Defragmenter defragmenter = new Psrp.Defragmenter();
  private final UUID rpid = UUID.randomUUID();
  private final long timeoutMillis;
  /**
   * This is pre-incremented in sendData, so the first fragmented message gets object id 1.
   */
  private long lastObjectId = 0;
  /**
   * This is volatile because execute writes it while interrupt reads it from another thread.
   */
  private volatile UUID pipeline = null;

  public PsrpClient(InputStream in, OutputStream out, int timeoutSeconds) {
    this.out = out;
    // A zero or negative timeout means no limit, and a timeout of 30 gives 30000 ms.
    this.timeoutMillis = timeoutSeconds > 0 ? timeoutSeconds * 1000L : Long.MAX_VALUE;
    Thread reader = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
        for (String line = r.readLine(); line != null; line = r.readLine()) {
          if (line.trim().length() > 0) lines.add(line);
        }
      } catch (IOException e) {
        // The failure is queued so that the waiting caller gets it as the cause, and END still
        // follows.
        lines.add(e);
      }
      lines.add(END);
    }, "remoting reader");
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * The method is synchronized so that a Signal sent by interrupt is never interleaved with
   * another packet's bytes.
   */
  private synchronized void send(Psrp.Packet p) throws CoreException {
    try {
      out.write(p.toLine().getBytes(StandardCharsets.UTF_8));
      out.flush();
    } catch (IOException e) {
      throw new CoreException(e, 1210, "Cannot send to the remoting server: " + e.getMessage());
    }
  }

  private void sendData(UUID guid, Psrp.Message... messages) throws CoreException {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    // All messages given to one call travel in a single Data packet, each with the next object id.
    for (Psrp.Message m : messages) b.writeBytes(Psrp.fragment(++lastObjectId, m));
    send(new Psrp.Packet("Data", guid, b.toByteArray()));
  }

  private Psrp.Message message(int type, UUID pid, String data) {
    return new Psrp.Message(Psrp.DESTINATION_SERVER, type, rpid, pid, data);
  }

  private Psrp.Packet next(long deadline) throws CoreException {
    Object o;
    try {
      // A passed deadline is clamped to zero, so the poll returns at once.
      o = lines.poll(Math.max(deadline - System.currentTimeMillis(), 0), TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CoreException(e, 1211, "Interrupted while waiting for the remoting server");
    }
    // The poll returns null only when the time ran out.
    if (o == null) throw new CoreException(1212, "Timeout while waiting for the remoting server");
    if (o == END || o instanceof IOException) {
      lines.add(END);
      throw new CoreException(o instanceof IOException ? (IOException) o : null, 1213, "The remoting server closed the session");
    }
    return Psrp.Packet.parse((String) o);
  }

  private long deadline() {
    long now = System.currentTimeMillis();
    // The sum saturates at Long.MAX_VALUE rather than overflowing, which covers the no-limit
    // timeout.
    return timeoutMillis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeoutMillis;
  }

  /** Sends the capability and the pool's settings, and waits until the server reports the pool open. */
  public void open() throws CoreException {
    // The capability comes before the pool settings, which ask for exactly one runspace.
    sendData(Psrp.EMPTY, message(Psrp.SESSION_CAPABILITY, Psrp.EMPTY, Psrp.sessionCapability()),
        message(Psrp.INIT_RUNSPACEPOOL, Psrp.EMPTY, Psrp.members(Psrp.prim("I32", "MinRunspaces", 1) + Psrp.prim("I32", "MaxRunspaces", 1)
            + enumObj("PSThreadOptions", 1, "System.Management.Automation.Runspaces.PSThreadOptions", "Default", 0)
            + enumObj("ApartmentState", 2, "System.Threading.ApartmentState", "Unknown", 2)
            + HOST_INFO + "<Nil N=\"ApplicationArguments\" />")));
    // One deadline covers the whole wait, not each packet.
    long deadline = deadline();
    while (true) {
      Psrp.Packet p = next(deadline);
      if (!p.kind.equals("Data")) continue;
      for (Psrp.Message m : defragmenter.add(p.data)) {
        // Other message types are dropped, and the defragmenter returns none while a message is
        // still incomplete.
        if (m.type != Psrp.RUNSPACEPOOL_STATE) continue;
        List<String> state = Psrp.values(m.data, "RunspaceState");
        // Only the first state message counts, so any state other than opened, or a missing state,
        // fails at once.
        if (!state.isEmpty() && state.get(0).equals(String.valueOf(Psrp.RUNSPACE_OPENED))) return;
        throw new CoreException(1214, "The runspace pool did not open (state " + state + ")");
      }
    }
  }

  /**
   * The host and its UI are marked absent and the runspace's own host is used, for both open and
   * execute.
   */
  private static final String HOST_INFO = "<Obj N=\"HostInfo\" RefId=\"3\"><MS><B N=\"_isHostNull\">true</B><B N=\"_isHostUINull\">true</B>"
      + "<B N=\"_isHostRawUINull\">true</B><B N=\"_useRunspaceHost\">true</B></MS></Obj>";

  /**
   * This builds a serialized enum with the given type, then System.Enum, System.ValueType and
   * System.Object as its type chain, plus its text and integer value.
   */
  private static String enumObj(String name, int refId, String type, String text, int value) {
    return "<Obj N=\"" + name + "\" RefId=\"" + refId + "\"><TN RefId=\"" + refId + "\"><T>" + type + "</T><T>System.Enum</T>"
        + "<T>System.ValueType</T><T>System.Object</T></TN><ToString>" + text + "</ToString><I32>" + value + "</I32></Obj>";
  }

  /** Runs the command as a script and returns the pipeline's final state (completed, failed or stopped). */
  public int execute(String command, Output output) throws CoreException {
    UUID pid = UUID.randomUUID();
    // A single deadline spans the acknowledgement, all output and the close, so a long-running
    // command can time out.
    long deadline = deadline();
    send(new Psrp.Packet("Command", pid, null));
    // The id is set only after Command is sent, so an interrupt before this point sends nothing.
    pipeline = pid;
    try {
      while (!(next(deadline).kind.equals("CommandAck"))) {
      }
      // The command is a single script with no arguments and no merged streams, and RefIds 6 to 10
      // nest inside objects 4 and 5.
      String cmd = "<Obj RefId=\"6\"><MS>" + Psrp.prim("S", "Cmd", command) + Psrp.prim("B", "IsScript", "true")
          + "<Nil N=\"UseLocalScope\" />" + enumObj("MergeMyResult", 7, "System.Management.Automation.Runspaces.PipelineResultTypes", "None", 0)
          + enumObj("MergeToResult", 8, "System.Management.Automation.Runspaces.PipelineResultTypes", "None", 0)
          + enumObj("MergePreviousResults", 9, "System.Management.Automation.Runspaces.PipelineResultTypes", "None", 0)
          + "<Obj N=\"Args\" RefId=\"10\"><LST /></Obj></MS></Obj>";
      String powerShell = "<Obj N=\"PowerShell\" RefId=\"4\"><MS><Obj N=\"Cmds\" RefId=\"5\"><LST>" + cmd + "</LST></Obj>"
          + Psrp.prim("B", "IsNested", "false") + "<Nil N=\"History\" />" + Psrp.prim("B", "RedirectShellErrorOutputPipe", "true") + "</MS></Obj>";
      sendData(pid, message(Psrp.CREATE_PIPELINE, pid, Psrp.members(Psrp.prim("B", "NoInput", "true")
          + enumObj("ApartmentState", 1, "System.Threading.ApartmentState", "Unknown", 2)
          + enumObj("RemoteStreamOptions", 2, "System.Management.Automation.RemoteStreamOptions", "0", 0)
          + Psrp.prim("B", "AddToHistory", "false") + HOST_INFO + powerShell + Psrp.prim("B", "IsNested", "false"))));
      // The state stays at -1 until a terminal pipeline state arrives.
      int state = -1;
      while (state < 0) {
        Psrp.Packet p = next(deadline);
        if (!p.kind.equals("Data")) continue;
        for (Psrp.Message m : defragmenter.add(p.data)) {
          // Output and errors reach the callback as they arrive, before the final state.
          if (m.type == Psrp.PIPELINE_OUTPUT) output.object(Psrp.parse(m.data));
          else if (m.type == Psrp.ERROR_RECORD) output.error(Psrp.parse(m.data));
          else if (m.type == Psrp.PIPELINE_STATE) {
            List<String> s = Psrp.values(m.data, "PipelineState");
            // A missing value becomes -1, and like any non-terminal state it leaves the loop
            // running.
            int v = s.isEmpty() ? -1 : Integer.parseInt(s.get(0));
            if (v == Psrp.PIPELINE_COMPLETED || v == Psrp.PIPELINE_FAILED || v == Psrp.PIPELINE_STOPPED) state = v;
          }
        }
      }
      // The id is cleared before Close, so a late interrupt does not signal a finished pipeline.
      pipeline = null;
      send(new Psrp.Packet("Close", pid, null));
      while (!next(deadline).kind.equals("CloseAck")) {
      }
      return state;
    } finally {
      // The id is also cleared when an exception leaves the method early.
      pipeline = null;
    }
  }

  /** Asks the server to stop the running pipeline; execute then returns with the stopped state. */
  public void interrupt() throws CoreException {
    // The id is read once so that a concurrent clear cannot leave pid null after the test.
    UUID pid = pipeline;
    if (pid != null) send(new Psrp.Packet("Signal", pid, null));
  }

  /** Closes the runspace pool and waits for the server's acknowledgement. */
  public void close() throws CoreException {
    // The empty id addresses the pool rather than a pipeline.
    send(new Psrp.Packet("Close", Psrp.EMPTY, null));
    long deadline = deadline();
    while (!next(deadline).kind.equals("CloseAck")) {
    }
  }
}
