package FenlaVik;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.sshd.client.channel.ChannelSubsystem;

/**
 * Psclient's engine: the shared SSH client side, plus the "powershell" subsystem with a runspace
 * pool opened on it at logon. Each command runs as a pipeline whose output objects are kept and
 * fired as PSObject, and whose error records are fired as Error.
 */
public class ClientEngine extends SshClientEngine<ErrorInfo> {
  public static final int ERR_PIPELINE = 1120;
  public static final int ERR_INDEX = 1121;

  /** Set by the component while it applies its defaults. */
  public boolean settingDefaults = false;
  private final ComponentInterface component;
  private volatile ChannelSubsystem channel = null;
  private volatile PsrpClient remoting = null;
  private final List<Psrp.PSObject> objects = new Vector<>();
  private int index = -1;

  public ClientEngine(ComponentInterface component, Object lock) {
    super(component, lock);
    this.component = component;
  }

  protected ErrorInfo error(Throwable cause, int code, String message) {
    return new ErrorInfo(cause, code, message);
  }

  public boolean isGuiCheckEnabled() {
    return settingDefaults;
  }

  public boolean isConnected() {
    return super.isConnected() && remoting != null;
  }

  /** Opens the subsystem and the runspace pool; without them the logon is undone. */
  protected void afterLogon() throws ErrorInfo {
    try {
      channel = checkConnected().createSubsystemChannel("powershell");
      channel.open().verify(waitMillis());
      PsrpClient r = new PsrpClient(channel.getInvertedOut(), channel.getInvertedIn(), getTimeout());
      r.open();
      remoting = r;
    } catch (IOException | CoreException e) {
      sshLogoff();
      if (e instanceof CoreException) throw error(e, ((CoreException) e).getCode(), e.getMessage());
      throw error(e, ERR_CHANNEL, "Cannot open the powershell subsystem: " + e.getMessage());
    }
    events.fireSSHStatus("Runspace pool opened.");
  }

  protected void sessionDropped() {
    remoting = null;
    channel = null;
  }

  /** Closes the runspace pool and the subsystem, then logs off. */
  public void sshLogoff() throws ErrorInfo {
    PsrpClient r = remoting;
    remoting = null;
    try {
      if (r != null && super.isConnected()) r.close();
    } catch (CoreException e) {
      // The server is gone already; logging off goes on.
    }
    ChannelSubsystem c = channel;
    channel = null;
    if (c != null) c.close(true);
    super.sshLogoff();
  }

  /** Runs the command as a pipeline; returns once it has completed, failed or been stopped. */
  public void execute(String command) throws ErrorInfo {
    PsrpClient r = remoting;
    if (r == null || !isConnected()) throw error(ERR_NOT_CONNECTED, "Not connected.");
    try {
      r.execute(command, new PsrpClient.Output() {
        public void object(Psrp.PSObject o) {
          objects.add(o);
          if (index < 0) index = 0;
          component.firePSObject(o.getBaseType(), o.value);
        }

        public void error(Psrp.PSObject record) {
          component.fireError(ERR_PIPELINE, record.value);
        }
      });
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  /** Asks the server to stop the running pipeline; execute then returns. */
  public void interrupt() throws ErrorInfo {
    PsrpClient r = remoting;
    try {
      if (r != null) r.interrupt();
    } catch (CoreException e) {
      throw error(e, e.getCode(), e.getMessage());
    }
  }

  public void clearOutput() throws ErrorInfo {
    objects.clear();
    index = -1;
  }

  public int getPSObjectCount() {
    return objects.size();
  }

  public int getPSObjectIndex() {
    return index;
  }

  public void setPSObjectIndex(int index) throws ErrorInfo {
    if (index < 0 || index >= objects.size()) throw error(ERR_INDEX, "PSObjectIndex out of range: " + index);
    this.index = index;
  }

  private Psrp.PSObject selected() {
    int i = index;
    return i >= 0 && i < objects.size() ? objects.get(i) : null;
  }

  public String getPSObjectBaseType() {
    Psrp.PSObject o = selected();
    return o == null ? "" : o.getBaseType();
  }

  public String getPSObjectValue() {
    Psrp.PSObject o = selected();
    return o == null ? "" : o.value;
  }

  public Map<String, PSPropertyImpl> getPSObject() {
    Psrp.PSObject o = selected();
    return o == null ? Collections.emptyMap() : o.properties;
  }

  public String getPropertyValue(String name) throws ErrorInfo {
    Psrp.PSObject o = selected();
    if (o == null) throw error(ERR_INDEX, "No object is selected.");
    PSPropertyImpl p = o.properties.get(name);
    if (p == null) throw error(ERR_INDEX, "The object has no property " + name + ".");
    return p.getValue();
  }

  public void reset() throws ErrorInfo {
    super.reset();
    clearOutput();
  }
}
