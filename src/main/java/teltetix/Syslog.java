/*
 * Syslog component that sends and receives syslog messages by forwarding to a NetworkEngine it
 * creates and owns. Property getters and setters pass straight through to the engine, turning any
 * EngineException into a TelteTixException. Before config, doEvents, reset or sendPacket first
 * reach the engine, the runtime license is checked once; after a check passes, later calls skip
 * it. The engine reports errors and incoming packets back through fireError and firePacketIn,
 * which build events for the single registered listener.
 */
package teltetix;

import PridaRix.ComponentInterface;
import PridaRix.EngineException;
import PridaRix.LicenseBase;
import PridaRix.LicenseChecker;
import PridaRix.NetworkEngine;
import PridaRix.SyslogComponent;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/*
 * The Syslog component allows sending and receiving syslog messages.
**/
public class Syslog implements ComponentInterface, SyslogComponent, Serializable
{
  private transient String unusedText = null;
  private NetworkEngine engine = null;
  /**
   * A zero-length array handed to the engine at construction as the lock object the two share.
   */
  private Object lock = null;

  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Discards its argument; getAbout always returns the text from AboutPropertyEditor.
   */
  public void setAbout(String about)
  {
  }

  private transient SyslogEventListener listener = null;
  private String runtimeLicense = null;
  /**
   * Becomes true only after checkRuntimeKey returns normally, so a failed check is tried again on
   * the next call.
   */
  private boolean licenseChecked = false;

  // constructors and related initialization methods

  public Syslog()
  {
    // With a null license, getRuntimeLicense falls back to the machine-key lookup.
    this(null);
  }

  public Syslog(String runtimeLicense)
  {
    this.runtimeLicense = runtimeLicense;
    try
    {
      lock = new Object[0];
      engine = new NetworkEngine(this, lock);
      // The flag stays up while the defaults are applied and is cleared after the catch, so it is
      // reset even when a setter throws.
      engine.initializing = true;
      if (engine.shouldSetGuiAvailable()) engine.setGuiAvailable(Beans.isGuiAvailable());
      // Defaults: listen on 514, the standard syslog port, and send to the broadcast address on
      // the same port.
      engine.setLocalPort(514);
      engine.setRemoteHost("255.255.255.255");
      engine.setRemotePort(514);
    }
    catch(EngineException e) {}

    engine.initializing = false;
  }

  // properties

  public boolean isActive()
  {
    return engine.isActive();
  }

  /**
   * The other setters follow the same pattern and wrap engine failures in TelteTixException.
   */
  public void setActive(boolean b) throws TelteTixException
  {
    try{engine.setActive(b);}
    catch(EngineException e){throw new TelteTixException(e);}
  }

  public String getLocalHost()
  {
    return engine.getLocalHost();
  }

  public void setLocalHost(String value) throws TelteTixException
  {
    try{engine.setLocalHost(value);}
    catch(EngineException e){throw new TelteTixException(e);}
  }

  public int getLocalPort()
  {
    return engine.getLocalPort();
  }

  public void setLocalPort(int value) throws TelteTixException
  {
    try{engine.setLocalPort(value);}
    catch(EngineException e){throw new TelteTixException(e);}
  }

  public String getRemoteHost()
  {
    return engine.getRemoteHost();
  }

  public void setRemoteHost(String value) throws TelteTixException
  {
    try{engine.setRemoteHost(value);}
    catch(EngineException e){throw new TelteTixException(e);}
  }

  public int getRemotePort()
  {
    return engine.getRemotePort();
  }

  public void setRemotePort(int value) throws TelteTixException
  {
    try{engine.setRemotePort(value);}
    catch(EngineException e){throw new TelteTixException(e);}
  }

  public String getRuntimeLicense()
  {
    // A non-empty stored license wins; otherwise the machine key for code 62 is fetched and
    // cached, and if that fails the result is "" while the field stays null.
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try
    {this.runtimeLicense = LicenseChecker.checkMachineKey(62, Syslog.class, new int[1]);}
    catch(Exception e){}
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String runtimeLicense)
  {
    // Null or empty input keeps the previous license; "-" is stored by the first branch and then
    // overwritten by the second.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      this.runtimeLicense = runtimeLicense;
    // "-" clears the stored license
    if ("-".equals(runtimeLicense))
      this.runtimeLicense = null;
  }

  public String config(String propid) throws TelteTixException
  {
    try
    {
      // The license check runs before the NodeID lookup, so node IDs also need a valid license;
      // the name comparison ignores case.
      if (!licenseChecked) { LicenseChecker.checkRuntimeKey(62, Syslog.class, runtimeLicense); licenseChecked = true; }
      if ("NodeID".equalsIgnoreCase(propid))
        return LicenseBase.LIC_GETNODEID();
      else
        return engine.config(propid);
    }
    catch(EngineException e){throw new TelteTixException(e);}
  }

  // methods

  public void doEvents() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) { LicenseChecker.checkRuntimeKey(62, Syslog.class, runtimeLicense); licenseChecked = true; }
      engine.doEvents();
    }
    catch(EngineException e){throw new TelteTixException(e);}
  }


  public void reset() throws TelteTixException
  {
    try
    {
      if (!licenseChecked) { LicenseChecker.checkRuntimeKey(62, Syslog.class, runtimeLicense); licenseChecked = true; }
      engine.reset();
    }
    catch(EngineException e){throw new TelteTixException(e);}
  }


  public void sendPacket(int facility, int severity, String message) throws TelteTixException
  {
    try
    {
      // Facility and severity go to the engine unchanged, with no range checks here.
      if (!licenseChecked) { LicenseChecker.checkRuntimeKey(62, Syslog.class, runtimeLicense); licenseChecked = true; }
      engine.sendPacket(facility, severity, message);
    }
    catch(EngineException e){throw new TelteTixException(e);}
  }


  public void dispose() throws TelteTixException
  {
    try
    {
      // No license check is made, so an unlicensed component can still release its engine.
      if (engine != null) engine.dispose();
    }
    catch(EngineException e){throw new TelteTixException(e);}
  }

  @Override
  protected void finalize() throws Throwable
  {
    // The finally block makes sure super.finalize runs even when dispose throws.
    try{dispose();}
    finally{super.finalize();}
  }

  // event firers

  public void fireError(int errorcode, String description)
  {
    if (listener != null)
    {
      SyslogErrorEvent e = new SyslogErrorEvent(this);
      e.errorCode = errorcode;
      e.description = description;
      // An exception thrown by the listener does not reach the engine's caller; it becomes an
      // EngineException with code -1 and is passed to raiseError.
      try
      {
        listener.error(e);
      }
      catch(Throwable th)
      {
        EngineException e2 = new EngineException(th, -1, "External application error: " + th.getMessage());
        engine.raiseError(e2);
      }
    }
  }

  public void firePacketIn(int facility_code, String facility, int severity_code, String severity, String timestamp, String host, String message, boolean conformsToRFC3164, byte[] buffer, String datagramAddress, int datagramPort)
  {
    if (listener != null)
    {
      SyslogPacketInEvent e = new SyslogPacketInEvent(this);
      e.facilityCode = facility_code;
      e.facility = facility;
      e.severityCode = severity_code;
      e.severity = severity;
      e.timestamp = timestamp;
      e.hostname = host;
      e.message = message;
      e.conforms = conformsToRFC3164;
      e.packet = buffer;
      e.sourceAddress = datagramAddress;
      e.sourcePort = datagramPort;

      try
      {
        listener.packetIn(e);
      }
      catch(Throwable th)
      {
        // The listener first hears about its own failure through an error event built from e2, and
        // the engine is told afterwards.
        EngineException e2 = new EngineException(th, -1, "External application error: " + th.getMessage());
        SyslogErrorEvent e3 = new SyslogErrorEvent(this);
        e3.errorCode = e2.getCode();
        e3.description = e2.getMessage();
        listener.error(e3);
        engine.raiseError(e2);
      }
    }
  }

  // events

  public synchronized void addSyslogEventListener(SyslogEventListener l) throws TooManyListenersException
  {
    // Only one listener is kept, and each call replaces the one before.
    listener = l;
  }

  public synchronized void removeSyslogEventListener(SyslogEventListener l)
  {
    // Clears the listener only if l is that same instance; any other argument is ignored.
    if (listener == l)
      listener = null;
  }
}
