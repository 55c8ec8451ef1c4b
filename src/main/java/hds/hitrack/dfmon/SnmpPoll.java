/*
 * Polls one SNMP device for each call to poll. It first checks the device's site ID, first port
 * and security ID, then tries each local address until a community GET-NEXT or an SNMPv3 discovery
 * gets an answer. While no handler is known, a GET-NEXT walk identifies the device type or logs a
 * MIB walk. Once the device has a handler, the handler builds each request and stores each
 * returned object, and its result codes, mapped through ResultMap.TABLE, decide whether polling
 * continues, finishes or fails. Listener callbacks share fields with the poll loop: response
 * records requestId for the wait loop, and badPacket can stop the poll or mark a retry. Tuning
 * values are static and are reloaded from Config2 when the configuration changes.
 */
package hds.hitrack.dfmon;

import telbeno.TelbeNoException;
import telbeno.SNMPObject;
import telbeno.SNMPObjectList;
import telbeno.Snmpmgr;
import telbeno.SnmpmgrBadPacketEvent;
import telbeno.SnmpmgrDiscoveryRequestEvent;
import telbeno.SnmpmgrDiscoveryResponseEvent;
import telbeno.SnmpmgrErrorEvent;
import telbeno.SnmpmgrEventListener;
import telbeno.SnmpmgrHashPasswordEvent;
import telbeno.SnmpmgrInformRequestEvent;
import telbeno.SnmpmgrPacketTraceEvent;
import telbeno.SnmpmgrReadyToSendEvent;
import telbeno.SnmpmgrReportEvent;
import telbeno.SnmpmgrResponseEvent;
import telbeno.SnmpmgrTrapEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TooManyListenersException;

/**
 * Each instance keeps its per-poll state in instance fields that initPoll resets, so it runs one
 * poll at a time. Its SNMP manager stays bound to the local port fixed in the constructor.
 */
final class SnmpPoll extends Poller implements SnmpmgrEventListener {
  /**
   * The SP prefix and two-digit minimum turn pollId 7 into "SP07" and 123 into "SP123".
   */
  private static final DecimalFormat pollIdFormat = new DecimalFormat("SP00");
  /**
   * These static defaults are shared by all instances, and loadConfig overwrites them from
   * SnmpTimeout, Snmpiterations, SnmpMaxPeriod, SnmpPollPort, SnmpOpLimit and SNMPtoReport.
   */
  private static int snmpTimeoutSeconds = 3;
  private static int maxIterations = 5;
  /**
   * This is in seconds. A value of zero or less turns off the deadline test in checkPollLimits,
   * although initPoll still computes pollDeadline.
   */
  private static int maxPollPeriod = 600;
  private static int pollPort = 6161;
  /**
   * A value of zero or less turns off the operation limit. It is compared with operationCount,
   * which starts at 1.
   */
  private static int opLimit = 999;
  private static int snmpToReport = 3;
  private static String[] errorNames = {"Okay", "Too Big", "No Such Name",
      "Bad Value", "Read Only", "General Error", "No Access",
      "Wrong Object Type", "Wrong Length", "Wrong Encoding", "Wrong Value",
      "No Creation", "Inconsistent Value", "Resource Unavailable",
      "Commit Failed", "Undo Failed", "Authorization Error", "Not Writable",
      "Inconsistent Name"};
  private static final int MESSAGE_ID_BASE = 30000;
  /**
   * Used for community sessions that have no handler and whose flags do not select v2c. loadConfig
   * sets it to 1 when TuneSNMPcontrol contains "snmpv1".
   */
  private static int defaultSnmpVersion = 2;
  private static boolean checkMessageOrigin = true;
  private static boolean reportEnabled = false;
  private static boolean ignore318 = false;
  /**
   * It starts at time 0, so the first changedSince test compares against the earliest possible
   * date.
   */
  private static Date configLoadedAt = new Date(0L);
  /**
   * initPoll stores this marker in lastStatusText, and checkPollLimits does not write it back into
   * device field 5.
   */
  private static String unknownDevice = "*unknown";
  private Security securityId;
  /**
   * The highest attempt number seen on a timeout. The end of poll logs it as "TO:total/streak".
   */
  private int maxTimeoutStreak;
  private SnmpDevice device;
  private boolean mibWalk;
  /**
   * In a GET-NEXT walk the OID returned by one step becomes the starting OID of the next.
   */
  private String currentOid;
  private byte[] lastValue;
  private DevicePort deviceAddress;
  /**
   * The last request id reported by the response callback. The wait loop in storeResponses runs
   * until it reaches the current request id.
   */
  private int requestId;
  private String versionLabel;
  /**
   * Set after any completed fetch. It chooses between "Timed Out" and "No Response" in
   * checkPollLimits and decides whether poll logs "No Objects".
   */
  private boolean responded;
  private boolean polling;
  private boolean pollOk;
  /**
   * Device field 5 as it was before timeout messages replaced it. flushStatus and resetTimeouts
   * write it back.
   */
  private String lastStatusText;
  private long totalFetchTime;
  private long longestFetch;
  /**
   * -1 means no fetch has been timed yet. The first timed fetch replaces it.
   */
  private long shortestFetch;
  private long operationCount;
  /**
   * The attempt number. The poll loop adds one per pass that is not a retry, and flushStatus pulls
   * it back to 1 after a successful fetch, so it climbs past maxIterations only over consecutive
   * failing passes.
   */
  private int timeoutCount;
  /**
   * Counts every "Timeout." error in the poll. getTimeoutCount returns it.
   */
  private int timeoutTotal;
  /**
   * Set by badPacket. While it is true, handleSnmpError returns true without counting anything,
   * and the pass does not raise timeoutCount.
   */
  private boolean retrying;
  private String snmpVersionLabel;
  private int localPort;
  private Date pollDeadline;
  private Snmpmgr snmpManager;
  /**
   * Null until the device has a handler. The poll loop picks fetchOid while it is null and
   * storeResponses once it is set.
   */
  private PollHandler pollState;
  private String lastValueText;
  private String deviceType;

  @Override
  protected final boolean reportStatus(int level, String status, String detail) {
    boolean reported;
    if((reported = super.reportStatus(level, status, detail)) && this.pollState != null) {
      this.pollState.statusChanged(this.device);
    }

    return reported;
  }

  /**
   * Configuration is loaded before the port is computed, so SnmpPollPort applies. Any failure to
   * build the manager is only logged.
   */
  SnmpPoll(int pollId) {
    super(pollId);
    loadConfig();
    this.pollIdText = pollIdFormat.format((long)pollId);
    this.baseConfig = PollConfig.SNMP;

    try {
      this.snmpManager = new Snmpmgr();
      this.snmpManager.addSnmpmgrEventListener(this);
      this.snmpManager.setRuntimeLicense(Config2.getLicense(2));
      // With the default port 6161, poll id 3 binds local port 6164. localPort is set only here,
      // so a later change to SnmpPollPort does not move an existing instance.
      this.localPort = pollPort + pollId;
      this.snmpManager.setLocalPort(this.localPort);
      this.snmpManager.config("ShareLocalPort=true");
      this.snmpManager.config("GuiAvailable=false");
      // Offset by pollId, so each instance gets its own value.
      this.pollWindowBase = 327680 + pollId;
      this.finishSetup();
    } catch (TelbeNoException | RuntimeException e) {
      // a RuntimeException is the component's refusal to run (no license)
      Log.write(30601, "UNABLE TO START SNMP SERVICE: " + e);
    } catch (TooManyListenersException e) {
      Log.write(30602, "TOO MANY LISTENERS !");
    }

  }

  /**
   * This increments before comparing. With maxIterations 5 and timeoutCount 5 it returns true and
   * leaves 6, so the next checkPollLimits also ends the loop.
   */
  final boolean isTimeoutExhausted() {
    return ++this.timeoutCount > maxIterations;
  }

  /**
   * The tests run in order: polling flag, deadline, timeout count, operation count. Each one that
   * stops the poll clears the flags and reports before it returns false.
   */
  private boolean checkPollLimits() {
    if(!this.polling) {
      return false;
    } else if(maxPollPeriod > 0 && (new Date()).after(this.pollDeadline)) {
      this.polling = false;
      this.pollOk = false;
      this.reportStatus(2, "Poll Time Exceeded", "Poll Time Exceeded");
      Log.write(30640, "Device: " + this.device.toString() + " - max Poll Time Exceeded");
      return false;
    } else if(this.timeoutCount > maxIterations) {
      this.polling = false;
      this.pollOk = false;
      Log.write(30508, "Poll " + this.snmpManager.getRemoteHost() + " ended after excessive timeouts");
      // Field 5 holds the last timeout message. It is put back only when a real earlier value was
      // saved.
      if(!this.lastStatusText.equals("*unknown")) {
        this.device.setField(5, this.lastStatusText);
      }

      if(this.responded) {
        this.reportStatus(2, "Timed Out", "Timeout Count Exhausted");
      } else {
        this.reportStatus(2, "No Response", "Timed Out With No Response");
      }

      return false;
    } else {
      long limit = (long)opLimit;
      // Cisco 9513/9710 (or an unknown Cisco model) gets ten times the operation limit
      if(this.pollState != null && this.pollState.getProperty(-1).equalsIgnoreCase("cisco") && (this.pollState.getProperty(-2).indexOf("9513") >= 0 || this.pollState.getProperty(-2).indexOf("9710") >= 0 || this.pollState.getProperty(-2).length() <= 0)) {
        limit *= 10L;
      }

      // With opLimit 999 and operationCount starting at 1, the poll ends once 999 fetches have
      // pushed the count to 1000. The matched case raises the limit to 9990.
      if(opLimit > 0 && this.operationCount > limit) {
        StringBuilder message;
        (message = new StringBuilder()).append("<p>Too many SNMP operations have been performed in the current poll.");
        message.append("<br>The poll has been terminated after " + this.operationCount + " operations.");
        message.append("<br>This limit is defined by \'SNMPopLimit\' in the configuration file.</p>");
        this.failPoll("Max Poll Count Exceeded", message.toString());
        return false;
      } else {
        return true;
      }
    }
  }

  final boolean isPolling() {
    return this.polling;
  }

  /**
   * Returns the total of timeout errors in the poll, not the current attempt counter.
   */
  final int getTimeoutCount() {
    return this.timeoutTotal;
  }

  /**
   * Only "Timeout.", messages containing "Bad packet" and "RemoteEngineTime must be known" count
   * as recoverable, and for those it returns true. Any other text returns false, and the caller
   * then disables the device.
   */
  private boolean handleSnmpError(String errorText, int attempt) {
    if(!errorText.equals("Timeout.") && errorText.indexOf("Bad packet") < 0 && errorText.indexOf("RemoteEngineTime must be known") < 0) {
      return false;
    } else if(this.retrying) {
      return true;
    } else {
      String oid = "*unknown*";
      if(this.snmpManager.getObjects().size() > 0) {
        oid = this.snmpManager.getObjects().item(0).getOid();
      }

      boolean shouldLog = true;
      if(errorText.equals("Timeout.")) {
        ++this.timeoutTotal;
        if(attempt > this.maxTimeoutStreak) {
          this.maxTimeoutStreak = attempt;
        }

        // With SNMPtoReport 3, timeout attempts 1 and 2 are not logged and attempt 3 is. Other
        // recoverable errors are always logged.
        shouldLog = attempt >= snmpToReport;
      }

      if(shouldLog) {
        Log.write(30113, errorText + " #" + attempt + ", " + this.device.toString() + " ObjId: " + oid);
      }

      // Field 5 is saved on the first attempt only, so later messages such as "Timeout. #2" do not
      // overwrite the saved value.
      if(attempt == 1) {
        this.lastStatusText = this.device.getField(5);
      }

      this.device.setField(5, errorText + " #" + attempt);
      return true;
    }
  }

  /**
   * Performs one walk step. With no handler it either identifies the device from the returned
   * value or, in MIB-walk mode, logs each object.
   */
  private void fetchOid() {
    boolean received = false;
    if(Config2.isDebug(1088)) {
      Log.write(30409, "Fetching OID: " + this.currentOid);
    }

    // Taken before ".0" may be appended, so loop detection compares the returned OID with the OID
    // this pass started from.
    String previousOid = this.currentOid;

    try {
      // The request id follows operationCount, the same numbering storeResponses uses.
      this.snmpManager.setRequestId((int)this.operationCount);
      this.snmpManager.getObjects().clear();
      // this device class is asked for sysObjectID.0 with a plain GET
      if((this.device.getFlags() & 4080) == 368 && "1.3.6.1.2.1.1.2".equals(this.currentOid)) {
        this.currentOid += ".0";
        this.snmpManager.getObjects().add(new SNMPObject(this.currentOid));
        this.snmpManager.sendGetRequest();
      } else {
        this.snmpManager.getObjects().add(new SNMPObject(this.currentOid));
        this.snmpManager.sendGetNextRequest();
      }

      // An empty answer returns before operationCount is counted, so this pass counts only through
      // the loop's timeoutCount increment.
      if(this.snmpManager.getObjects().isEmpty()) {
        Log.write(30210, "Received No Objects");
        return;
      }

      this.currentOid = this.snmpManager.getObjects().item(0).getOid();
      this.lastValue = this.snmpManager.getObjects().item(0).getValue();
      received = true;
    } catch (TelbeNoException e) {
      if(!this.handleSnmpError(e.getMessage(), this.timeoutCount)) {
        Log.write(30614, "IP WORKS FAILURE: " + e);
        this.reportStatus(2, "SNMP Command Failed", "SNMP Command Failed");
        StringBuilder message;
        (message = new StringBuilder()).append("<p>An SNMP operation has failed during the poll.");
        message.append("<br>Polling has has been disabled on this device. ");
        message.append("<br>Investigate the cause of the failure (see today\'s logfile)");
        message.append(" before re-enabling this device.</p>");
        this.failPoll("SNMP Command Failed", message.toString());
        return;
      }

      // A recoverable error (a timeout) is no answer: the next pass asks again, and the errors
      // count towards Snmpiterations. In a MIB walk it is taken as an answer below.
      if(!this.mibWalk) {
        return;
      }
    }

    // Reached after a response, or in a MIB walk after a recoverable error. It restores field 5
    // and resets the attempt count.
    this.flushStatus();
    // Ensures the String constructor below never receives null.
    if(this.lastValue == null || !received) {
      this.lastValue = new byte[1];
    }

    this.lastValueText = new String(this.lastValue);
    // If GET-NEXT hands back the OID it was asked about, the walk can never advance, so the device
    // is disabled.
    if((received || this.mibWalk) && this.currentOid.equals(previousOid)) {
      this.polling = false;
      StringBuilder message;
      (message = new StringBuilder()).append("<p>The data sequence requested is repeating.");
      message.append("<br>Investigate the cause of the failure (see today\'s logfile)");
      message.append(" before re-enabling this device.</p>");
      this.failPoll("SNMP Loop Detected", message.toString());
    }

    ++this.operationCount;
    this.responded = true;
    SNMPObject object;
    if(this.mibWalk) {
      // Field 1 holds the latest walked OID, so progress is visible on the device.
      this.device.setField(1, this.currentOid);
      if((object = this.snmpManager.getObjects().item(0)).getObjectType() == SNMPObject.otOctetString) {
        this.lastValueText = Formatter.toPrintable(object.getValue(), 0, 128, false);
      }

      Log.write(30111, "MW: " + this.currentOid + " = " + this.lastValueText);
    } else {
      // If identification fails, the loop stops. If it succeeds, device.getHandler supplies the
      // handler that later passes use through storeResponses.
      if(!this.device.identify(this.lastValueText)) {
        this.polling = false;
        this.pollOk = false;
      }

      this.pollState = this.device.getHandler();
      if(this.pollState == null) {
        if((this.device.getFlags() & 15) != 3) {
          StringBuilder message;
          (message = new StringBuilder()).append("<p>Hi-Track has not been able poll this device because");
          message.append(" the device type cannot be identified.</p>");
          this.failPoll("Failed to Determine Type", message.toString());
        }

      } else {
        // Only v1 and v2c sessions are switched to the handler's version. A v3 session keeps its
        // setup.
        if(this.snmpManager.getSNMPVersion() < 3 && this.snmpManager.getSNMPVersion() != this.pollState.getSnmpVersion()) {
          Log.write(30142, "SNMP Version was: " + this.snmpManager.getSNMPVersion() + ",  will be: " + this.pollState.getSnmpVersion());

          try {
            this.snmpManager.setSNMPVersion(this.pollState.getSnmpVersion());
          } catch (TelbeNoException e) {
            Log.write(30643, "Failed to set SNMP " + this.pollState.getSnmpVersion() + " - " + e);
          }
        }

        // prepare is given this poller, so the handler can call back into isTimeoutExhausted,
        // resetTimeouts and similar methods.
        this.pollState.prepare(this);
      }
    }
  }

  /**
   * Asks the handler to build one request, waits for the matching response, and feeds every
   * returned object to the handler. Result codes are mapped through ResultMap.TABLE at index
   * result minus 1, so a code of 0 throws ArrayIndexOutOfBoundsException, which poll catches.
   */
  private void storeResponses() {
    // The size estimate starts at 128 and adds, for each object, the OID length plus the value
    // length plus 3. One object with a 17-character OID and a 10-byte value gives 158.
    int responseBytes = 128;
    long startTime = (new Date()).getTime();
    SNMPObjectList objects = null;

    try {
      int currentRequest = (int)this.operationCount;
      this.snmpManager.setRequestId(currentRequest);
      if(!this.pollState.buildRequest(this.snmpManager)) {
        // From buildRequest, codes 1 and 2 leave polling on for another pass. 3 finishes
        // successfully, 4 fails the poll, and any other code just stops.
        switch(ResultMap.TABLE[this.pollState.getLastResult() - 1]) {
        case 1:
        case 2:
          return;
        case 3:
          this.pollOk = true;
          this.polling = false;
          this.device.setPollState(9);
          if(this.deviceAddress != null) {
            this.deviceAddress.setStatus(16, 0);
          }
          return;
        case 4:
          this.reportStatus(2, "Poll Failed", "SNMP Poll Failure");
          this.pollOk = false;
          if(this.deviceAddress != null) {
            this.deviceAddress.setStatus(240, 16);
          }
          this.polling = false;
          return;
        default:
          this.polling = false;
          return;
        }
      } else if(this.snmpManager.getObjects().size() <= 0) {
        this.reportStatus(2, "No Request", "NO SNMP REQUEST ISSUED: " + this.pollState.getStateName());
        this.pollOk = false;
        this.polling = false;
      } else {
        int waitCount = 0;

        // wait for the response to the current request id, at most the SNMP timeout
        while(this.requestId < currentRequest) {
          this.snmpManager.doEvents();
          if((new Date()).getTime() - startTime > (long)(snmpTimeoutSeconds * 1000)) {
            break;
          }

          if(waitCount > 0) {
            Formatter.pause(1000);
          }

          ++waitCount;
        }

        // Elapsed time is counted even when the wait ended on the time limit.
        long elapsed = (new Date()).getTime() - startTime;
        this.responded = true;
        if(this.shortestFetch < 0L) {
          this.shortestFetch = elapsed;
        }

        ++this.operationCount;
        this.totalFetchTime += elapsed;
        if(elapsed > this.longestFetch) {
          this.longestFetch = elapsed;
        }

        if(elapsed < this.shortestFetch) {
          this.shortestFetch = elapsed;
        }

        this.flushStatus();
        this.device.setPollState(8);
        objects = this.snmpManager.getObjects();

        for(int index = 0; index < objects.size(); ++index) {
          SNMPObject object = objects.item(index);
          this.currentOid = object.getOid();
          this.lastValue = object.getValue();
          responseBytes += this.currentOid.length() + this.lastValue.length + 3;
          if(Config2.isDebug(64)) {
            StringBuilder message;
            (message = new StringBuilder()).append('[');
            message.append(currentRequest);
            // When the ids differ, the debug prefix shows both, for example "[12/11]".
            if(this.requestId != currentRequest) {
              message.append('/');
              message.append(this.requestId);
            }

            message.append("] Storing OID: ");
            message.append(this.currentOid);
            message.append(" = ");
            message.append(new String(this.lastValue));
            Log.write(30412, message.toString());
          }

          // Unlike after buildRequest, code 2 here stops polling. 1 continues, and 3 and 4 finish
          // or fail as above.
          switch(ResultMap.TABLE[this.pollState.store(this.currentOid, this.lastValue) - 1]) {
          case 1:
            break;
          case 3:
            this.pollOk = true;
            this.polling = false;
            this.device.setPollState(9);
            if(this.deviceAddress != null) {
              this.deviceAddress.setStatus(16, 0);
            }
            break;
          case 4:
            this.reportStatus(2, "Poll Failed", "SNMP Poll Failure");
            this.pollOk = false;
            if(this.deviceAddress != null) {
              this.deviceAddress.setStatus(240, 16);
            }
            // falls through
          default:
            this.polling = false;
            break;
          }

          this.responded = true;
        }
      }
    } catch (TelbeNoException e) {
      if(!this.handleSnmpError(e.getMessage(), this.timeoutCount)) {
        Log.write(30614, "IP WORKS FAILURE: " + e);
        this.reportStatus(2, "SNMP Command Failed", "SNMP Command Failed");
        StringBuilder message;
        (message = new StringBuilder()).append("<p>An SNMP operation by Hi-Track has failed.");
        message.append("<br>Polling has been disabled on this device. ");
        message.append("<br>Investigate the cause of the failure (see today\'s logfile)");
        message.append(" before re-enabling this device.</p>");
        this.failPoll("SNMP Command Failed", message.toString());
      } else {
        try {
          // After a recoverable error, a timeout that reads zero is set back to
          // snmpTimeoutSeconds. The return skips recordStats.
          if(this.snmpManager.getTimeout() == 0) {
            this.snmpManager.setTimeout(snmpTimeoutSeconds);
          }
        } catch (TelbeNoException resetError) {
          Log.write(30500, "Failed to reset Timeout!");
        }
      }

      return;
    }

    if(objects != null) {
      this.pollState.recordStats(objects.size(), responseBytes);
    }

  }

  /**
   * With maxIterations 5 and timeoutCount 2 this gives 3. It goes negative once the count passes
   * the limit.
   */
  final int getRemainingRetries() {
    return maxIterations - this.timeoutCount;
  }

  /**
   * Puts the saved field 5 back. resetStatus instead copies field 5 into the saved text, and both
   * set the attempt count to 1.
   */
  final void resetTimeouts() {
    this.timeoutCount = 1;
    this.device.setField(5, this.lastStatusText);
  }

  private void resetStatus() {
    this.timeoutCount = 1;
    this.lastStatusText = this.device.getField(5);
  }

  /**
   * Runs only when the count is above 1, so the restore and reset happen just after at least one
   * counted pass.
   */
  private void flushStatus() {
    if(this.timeoutCount > 1) {
      this.device.setField(5, this.lastStatusText);
      this.resetStatus();
    }

  }

  /**
   * Starting operationCount at 1 makes the first request id 1 and keeps the average-time division
   * in poll from dividing by zero.
   */
  private void initPoll() {
    loadConfig();
    this.timeoutCount = 0;
    this.operationCount = 1L;
    this.requestId = 1;
    this.totalFetchTime = 0L;
    this.shortestFetch = -1L;
    this.longestFetch = 0L;
    this.maxTimeoutStreak = 0;
    this.timeoutTotal = 0;
    this.retrying = false;
    this.mibWalk = false;
    this.responded = false;
    this.pollOk = false;
    this.polling = true;
    this.currentOid = null;
    this.lastValueText = null;
    this.lastValue = null;
    // With SnmpMaxPeriod 600 the deadline is ten minutes after this call.
    this.pollDeadline = new Date((new Date()).getTime() + (long)(maxPollPeriod * 1000));
    // A handler kept by the device from earlier polls lets this poll skip identification.
    this.pollState = this.device.getHandler();
    this.deviceType = this.pollState == null?"unknown":this.pollState.getProperty(-1);
    this.versionLabel = "*unknown*";
    this.lastStatusText = unknownDevice;
  }

  @Override
  public final void poll(Device device) {
    try {
      this.device = (SnmpDevice)device;
      this.initPoll();
      // Validation and the interface probe must both succeed before anything is fetched. Each one
      // reports or disables on failure.
      if(this.validateDevice() && this.probeInterfaces()) {

        // Device field 0 set to "mibwalk" (any case) selects walk mode, which only matters while
        // there is no handler.
        this.mibWalk = this.device.getField(0).equalsIgnoreCase("mibwalk");
        if(this.pollState == null) {
          this.currentOid = this.device.getStartOid();
        } else {
          this.pollState.prepare(this);
        }

        this.resetStatus();
        while(this.checkPollLimits()) {
          this.retrying = false;
          if(this.pollState == null) {
            this.fetchOid();
          } else {
            this.storeResponses();
          }

          // a retry requested from a bad-packet report does not count as an iteration
          if(!this.retrying) {
            ++this.timeoutCount;
          }
        }
      }

      try {
        // The manager is deactivated after every poll that ends without an exception, including
        // polls that failed validation.
        this.snmpManager.setActive(false);
      } catch (TelbeNoException e) {
        Log.write(30600, "FAILED TO DEACTIVATE SERVICE: " + e);
      }

      if(this.timeoutTotal > 0) {
        this.logPoll("TO:" + this.timeoutTotal + '/' + this.maxTimeoutStreak);
      }

      if(this.snmpVersionLabel != null) {
        this.logPoll(this.snmpVersionLabel);
      }

      if(this.pollState != null) {
        this.pollState.finishPoll(this.device);
      }

      synchronized(this) {
        // Final status is recorded only when the low four flag bits are neither 0 nor 3. Otherwise
        // the device is logged as no longer active.
        if((this.device.getFlags() & 15) != 0 && (this.device.getFlags() & 15) != 3) {
          this.device.markPolled();
          if(!this.responded) {
            this.logPoll("No Objects");
          } else {
            if(Config2.isDebug(1088)) {
              Log.write(30116, "Average Fetch Time: " + this.totalFetchTime / this.operationCount + " mSec,  Longest: " + this.longestFetch + " mSec,  Shortest: " + Math.max(this.shortestFetch, 0L) + " mSec");
            }

            // Results are evaluated only when a handler exists and the poll ended with pollOk set.
            if(this.pollState != null && this.pollOk) {
              this.pollState.complete();
              if(this.pollOk) {
                this.device.statistics.update(-1);
              }

              if(!this.pollState.validate(this.device)) {
                this.reportStatus(2, "Invalid Data", "Invalid Data");
                this.device.save();
                return;
              } else {
                PollResult result = this.pollState.evaluate(this.device);
                if((this.device.getFlags() & 15) != 0 && (this.device.getFlags() & 15) != 3) {
                  // Severity is 1 unless there are errors, in which case it is 4. Two errors and
                  // one warning give "2 Errors, 1 Warning". Exactly one error uses the result
                  // message instead, and nothing counted gives "Okay".
                  int severity = 1;
                  StringBuffer summary = new StringBuffer();
                  appendCount(result.errorCount, summary, "Error");
                  appendCount(result.warningCount, summary, "Warning");
                  if(result.errorCount > 0) {
                    severity = 4;
                  }

                  if(result.errorCount == 1) {
                    summary.setLength(0);
                    summary.append(result.message.toString());
                  }

                  if(summary.length() == 0) {
                    summary.append("Okay");
                  }

                  // An alert result reports at level 4 with the message as detail. Any other
                  // result reports level 1 with no detail.
                  if(result.alert) {
                    this.reportStatus(4, summary.toString(), result.message.toString());
                  } else {
                    this.reportStatus(1, summary.toString(), null);
                  }

                  this.device.setValue(15, severity);
                  this.device.setField(5, summary.toString());
                  this.device.save();
                }
              }
            }
          }
        } else {
          Log.write(30146, "Device No Longer Active");
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.write(30600, "Thread Failure: ArrayBoundsException in state: " + (this.pollState != null?this.pollState.getStateName():"null") + " - " + e.getMessage());

      try {
        this.snmpManager.setActive(false);
      } catch (TelbeNoException ignored) {
        ;
      }

      this.reportStatus(2, "Poll Failed", "Poll Failed");
      this.device.save();
    } catch (RuntimeException e) {
      Log.write(30600, "THREAD FAILURE: SnmpPoll: " + e);

      try {
        this.snmpManager.setActive(false);
      } catch (TelbeNoException ignored) {
        ;
      }

      new ErrorReport(e);
    }

  }

  /**
   * Runs only when Config2 reports a change. The timestamp is taken before the values are read,
   * and the values are static, so all instances see them.
   */
  private static void loadConfig() {
    if(Config2.changedSince(configLoadedAt)) {
      synchronized(configLoadedAt) {
        Log.write(30145, "Reading Configuration");
        configLoadedAt = new Date();
        snmpTimeoutSeconds = Config2.getInt("SnmpTimeout", snmpTimeoutSeconds);
        maxIterations = Config2.getInt("Snmpiterations", maxIterations);
        maxPollPeriod = Config2.getInt("SnmpMaxPeriod", maxPollPeriod);
        pollPort = Config2.getInt("SnmpPollPort", pollPort);
        opLimit = Config2.getInt("SnmpOpLimit", opLimit);
        snmpToReport = Config2.getInt("SNMPtoReport", snmpToReport);
        String control;
        // TuneSNMPcontrol is lowercased first, so "SNMPv1,Report" selects version 1 and turns on
        // reportEnabled, with ignore318 left off.
        if((control = Config2.getString("TuneSNMPcontrol", "").toLowerCase()).indexOf("snmpv1") >= 0) {
          defaultSnmpVersion = 1;
        }

        reportEnabled = control.indexOf("report") >= 0;
        ignore318 = control.indexOf("ignore318") >= 0;
        checkMessageOrigin = Config2.getString("SnmpCheckMessageOrigin", "yes").equalsIgnoreCase("yes");
      }
    }
  }

  /**
   * Configures the manager for one local address: it deactivates the manager, sets hosts, ports
   * and timeout, applies the security ID, then reactivates. Port 161 is used when the device
   * address gives none, and the host is resolved to a numeric address.
   */
  private boolean configureSession(InetAddress localAddress) {
    try {
      String address = this.deviceAddress.getAddress();
      HostPort hostPort = new HostPort(address, 161);
      this.snmpManager.setActive(false);
      this.snmpManager.setRemoteHost(InetAddress.getByName(hostPort.host).getHostAddress());
      this.snmpManager.setRemotePort(hostPort.port);
      this.snmpManager.setLocalHost(localAddress.getHostAddress());
      this.snmpManager.setLocalPort(this.localPort);
      this.snmpManager.setTimeout(snmpTimeoutSeconds);
      this.snmpManager.config("ContextName=\"\"");
      if(!checkMessageOrigin) {
        this.snmpManager.config("CheckMessageOrigin=false");
      }

      switch(this.securityId.getType()) {
      // A community security ID takes its version from the handler, uses v2c for the flag class
      // that fetchOid also treats specially, and otherwise uses defaultSnmpVersion.
      case 1:
        if(this.pollState != null) {
          this.snmpManager.setSNMPVersion(this.pollState.getSnmpVersion());
        } else if((this.device.getFlags() & 4080) == 368) {
          this.snmpManager.setSNMPVersion(Snmpmgr.snmpverV2c);
        } else {
          this.snmpManager.setSNMPVersion(defaultSnmpVersion);
        }

        this.snmpManager.setCommunity(this.securityId.getValue(1));
        this.versionLabel = "V1:" + this.securityId.getValue(0) + " (" + this.securityId.getValue(1) + ')';
        break;
      // v3 uses security values 1 and 2 for user and authentication password, and number 3 for the
      // protocol. Number 4, when nonzero, selects encryption with the password in value 5.
      case 4:
        this.snmpManager.setSNMPVersion(Snmpmgr.snmpverV3);
        this.snmpManager.setAuthenticationProtocol((int)this.securityId.getNumber(3));
        this.snmpManager.setUser(this.securityId.getValue(1));
        this.snmpManager.setAuthenticationPassword(this.securityId.getValue(2));
        int encryption;
        if((encryption = (int)this.securityId.getNumber(4)) != 0) {
          this.snmpManager.setEncryptionAlgorithm(encryption);
          this.snmpManager.setEncryptionPassword(this.securityId.getValue(5));
        } else {
          this.snmpManager.setEncryptionPassword("");
        }

        this.versionLabel = "V3:" + this.securityId.getValue(0) + " (" + this.securityId.getValue(1) + ')';
        break;
      default:
        StringBuilder message;
        (message = new StringBuilder()).append("<p>The Security type is invalid - this is used to select");
        message.append(" the SNMP version.  The Security Type is selected in");
        message.append(" \'User Management\' and must be either \'SNMP Community\'");
        message.append(" or \'SNMP v3\'.</p>");
        this.failPoll("Invalid Security Type", message.toString());
        return false;
      }

      switch(this.snmpManager.getSNMPVersion()) {
      case 1:
        this.snmpVersionLabel = "v1";
        break;
      case 2:
        this.snmpVersionLabel = "v2c";
        break;
      case 3:
        this.snmpVersionLabel = "v3";
        break;
      default:
        this.snmpVersionLabel = "v?" + this.snmpManager.getSNMPVersion();
      }

      this.snmpManager.setActive(true);
      return true;
    } catch (UnknownHostException e) {
      StringBuilder message;
      (message = new StringBuilder()).append("<p>The IP address is not valid, or cannot be resolved.");
      message.append("<br>Modify the device IP address, then re-enable the device.</p>");
      this.failPoll("Cannot Resolve IP Address", message.toString());
      return false;
    } catch (TelbeNoException e) {
      Log.write(30627, "SNMP Port " + this.snmpManager.getLocalPort() + " Service Setup Failed: " + e.getMessage());

      try {
        this.snmpManager.setActive(false);
      } catch (TelbeNoException deactivateError) {
        Log.write(30627, "Failed to DeActivate: " + deactivateError);
      }

      return false;
    } catch (NumberFormatException e) {
      String oid = "*unknown*";

      try {
        oid = this.snmpManager.getObjects().item(0).getOid();
      } catch (Exception ignored) {
        ;
      }

      Log.write(30500, "(setup) SNMP Id Error: [" + oid + "] - " + e.getMessage());
      StringBuilder message;
      (message = new StringBuilder()).append("<p>Hi-Track is not able to match the incoming responses from");
      message.append(" the device to the outgoing requests.</p>");
      this.failPoll("SNMP Id Error", message.toString());
      return false;
    }
  }

  /**
   * A zero count adds nothing. Applied to 1 Error and then 3 Warnings it builds "1 Error, 3
   * Warnings".
   */
  private static void appendCount(int count, StringBuffer buffer, String label) {
    if(count > 0) {
      if(buffer.length() > 0) {
        buffer.append(", ");
      }

      buffer.append(count);
      buffer.append(' ');
      buffer.append(label);
      if(count > 1) {
        buffer.append("s");
      }
    }

  }

  /**
   * Tries each local address in turn, with up to five attempts each, capped by the literal 5
   * rather than maxIterations. The first address that answers is stored on the port.
   */
  private boolean probeInterfaces() {
    boolean found = false;
    InetAddress[] addresses = this.deviceAddress.getLocalAddresses();

    for(int index = 0; !found && index < addresses.length; ++index) {
      this.resetStatus();

      while(!found && this.timeoutCount <= 5) {
        if(Config2.isDebug(64)) {
          Log.write(30403, "Testing Local Interface: " + addresses[index].getHostAddress() + ",  Iteration " + this.timeoutCount);
        }

        if(!this.configureSession(addresses[index])) {
          break;
        }

        try {
          switch(this.securityId.getType()) {
          case 1:
            this.snmpManager.getObjects().clear();
            // Any object returned by a GET-NEXT from 1.3.6 proves that the device answers on this
            // interface.
            this.snmpManager.getObjects().add(new SNMPObject("1.3.6"));
            this.snmpManager.sendGetNextRequest();
            if(this.snmpManager.getObjects().size() > 0) {
              found = true;
              this.deviceAddress.setLocalAddress(addresses[index]);
            }
            break;
          case 4:
            this.snmpManager.discover();
            if(Config2.isDebug(64)) {
              Log.write(30104, "Discovery Complete");
            }

            found = true;
            this.deviceAddress.setLocalAddress(addresses[index]);
          }
        } catch (TelbeNoException e) {
          if(!this.handleSnmpError(e.getMessage(), this.timeoutCount)) {
            if(Config2.isDebug(64)) {
              Log.write(30405, "IP Works Exception: " + e);
            }

            // Setting the count to 10 leaves the attempt loop for this address at once.
            this.timeoutCount = 10;
          }
        }

        ++this.timeoutCount;
      }

      this.flushStatus();
    }

    if((this.device.getFlags() & 15) != 0 && (this.device.getFlags() & 15) != 3) {
      if(!found) {
        this.logPoll("No-Path:" + this.deviceAddress.getPath());
        this.reportStatus(2, "No SNMP Response", "No communication with Device");
        // When nothing answers and a second port exists, the addresses of ports 1 and 2 are
        // swapped, so the next poll starts with the other address on port 1.
        if(this.device.getPort(2) != null) {
          DevicePort firstPort = this.device.getPort(1);
          DevicePort secondPort;
          String secondAddress = (secondPort = this.device.getPort(2)).getAddress();
          secondPort.setAddress(firstPort.getAddress());
          firstPort.setAddress(secondAddress);
          Log.write(30100, "Swapped Port Addresses");
        } else if(this.deviceAddress != null) {
          this.deviceAddress.setStatus(240, 16);
        }
      } else if(this.deviceAddress != null) {
        this.deviceAddress.setStatus(16, 0);
      }

      return found;
    } else {
      Log.write(30146, "Device No Longer Active");
      return false;
    }
  }

  /**
   * Stops the loop and disables the device with the given status and detail text.
   */
  private void failPoll(String status, String detail) {
    Log.write(30528, status);
    this.polling = false;
    this.pollOk = false;
    this.device.disable(status, detail);
  }

  private static void noOp(int value) {
  }

  /**
   * Always restores snmpTimeoutSeconds. The requested value appears only in the failure log.
   */
  final void resetTimeout(int requested) {
    try {
      this.snmpManager.setTimeout(snmpTimeoutSeconds);
    } catch (TelbeNoException e) {
      Log.write(30600, Formatter.format("Unable to setTimeout=%d - %s", new Object[]{Integer.valueOf(requested), e}));
    }

  }

  /**
   * Checks run in order: site ID in field 4 (not empty and not "NOT_SET"), then port 1, then the
   * security ID named in field 19. The first one that fails disables the device, but a null device
   * only returns false.
   */
  private boolean validateDevice() {
    if(this.device == null) {
      return false;
    } else {
      String siteId;
      if((siteId = this.device.getField(4)).length() > 0 && !siteId.equals("NOT_SET")) {
        this.deviceAddress = this.device.getPort(1);
        if(this.deviceAddress == null) {
          StringBuilder message;
          (message = new StringBuilder()).append("<p>Each device must have at least one IP address defined.");
          message.append("<br>Modify the device entry to include an IP address and");
          message.append(" re-enable the device.</p>");
          this.failPoll("No Port Defined", message.toString());
          return false;
        } else {
          String securityName = this.device.getField(19);
          this.securityId = SecurityRegistry.lookup(securityName);
          if(this.securityId == null) {
            StringBuilder message;
            (message = new StringBuilder()).append("<p>Each SNMP (Fibre-Channel) device must have a");
            message.append(" Security ID (or SNMP Access ID) defined.");
            if(securityName != null && securityName.length() > 0) {
              message.append("<br>The name " + securityName + " does not match any Security IDs.");
            }

            message.append("</p>");
            this.failPoll("No Security Id", message.toString());
            return false;
          } else {
            return true;
          }
        }
      } else {
        StringBuilder message;
        (message = new StringBuilder()).append("<p>Each device must have a valid Site-ID defined.");
        message.append("<br>Modify the device entry to include a Site-ID and");
        message.append(" re-enable the device.</p>");
        this.failPoll("Invalid Site-ID", message.toString());
        return false;
      }
    }
  }

  @Override
  public final void badPacket(SnmpmgrBadPacketEvent event) {
    // Error code 327 is logged only in debug mode. Every other code is always logged.
    event.report = reportEnabled;
    if(event.errorCode != 327 || Config2.isDebug(64)) {
      Log.write(30631, Formatter.format("BAD PACKET %d=%s From %s:%s Report? %b Msg: %s", new Object[]{Integer.valueOf(event.errorCode), event.errorDescription, event.sourceAddress, Integer.valueOf(event.sourcePort), Boolean.valueOf(event.report), Formatter.toPrintable(event.packet, 0, 30, false)}));
    }

    switch(event.errorCode) {
    case 317:
    case 320:
      if(this.pollState != null) {
        this.pollState.handleBadPacket(event.errorCode);
      }
      return;
    // Stops the poll unless "ignore318" appears in TuneSNMPcontrol.
    case 318:
      if(!ignore318) {
        this.polling = false;
        this.reportStatus(2, "Bad Request Id", "Request Id did not match");
      }
      break;
    case 327:
      // The handler decides whether to retry. A retry resets the timeout and keeps the current
      // pass from counting as an attempt.
      this.retrying = this.pollState != null && this.pollState.shouldRetry();
      if(this.retrying) {
        this.resetTimeout(0);
      }
    }

  }

  @Override
  public final void discoveryRequest(SnmpmgrDiscoveryRequestEvent event) {
    if(Config2.isDebug(64)) {
      Log.write(30432, "SNMPv3 Discovery Request Boots: " + event.engineBoots + " Respond? " + event.respond + " Security: " + event.securityLevel + " Source: " + event.sourceAddress + " Port: " + event.sourcePort + " User: " + event.user);
    }

  }

  @Override
  public final void discoveryResponse(SnmpmgrDiscoveryResponseEvent event) {
    if(event.securityLevel <= 0 && Config2.isDebug(64)) {
      Log.write(30133, "Discovery Request NOT authenticated");
    }

    if(Config2.isDebug(64)) {
      Log.write(434, "Boots: " + event.engineBoots + ", engineId: " + event.engineId.length + ", engineTime: " + event.engineTime + ", security: " + event.securityLevel + ", source: " + event.sourceAddress + ", port: " + event.sourcePort + ", user: " + event.user);
    }

  }

  @Override
  public final void error(SnmpmgrErrorEvent event) {
    String description = "(" + event.errorCode + ") " + event.description;
    Log.write(30735, "SNMP ERROR: " + description);
  }

  @Override
  public final void hashPassword(SnmpmgrHashPasswordEvent event) {
  }

  @Override
  public final void informRequest(SnmpmgrInformRequestEvent event) {
    Log.write(30436, "*** Inform Request");
  }

  @Override
  public final void packetTrace(SnmpmgrPacketTraceEvent event) {
    if(!Config2.isDebug(1088)) {
      ;
    } else {
      // Room is reserved for three characters per packet byte plus 30. Direction 1 is labelled
      // incoming, and anything else outgoing.
      StringBuffer trace = new StringBuffer(event.packet.length * 3 + 30);
      trace.append(event.direction == 1?"incoming ":"outgoing ");
      trace.append(Formatter.format("(%s:%d) ", new Object[]{event.packetAddress, Integer.valueOf(event.packetPort)}));

      for(int index = 0; index < event.packet.length; ++index) {
        trace.append(' ');
        trace.append(Formatter.toHex(event.packet[index], 2));
      }

      Log.write(30437, "Packet Trace " + trace.toString());
    }
  }

  @Override
  public final void readyToSend(SnmpmgrReadyToSendEvent event) {
    if(Config2.isDebug(1088)) {
      Log.write(30447, "Ready To Send");
    }

  }

  @Override
  public final void report(SnmpmgrReportEvent event) {
    // Reports are logged in debug mode, or whenever their description is anything other than
    // "noerror" in any case.
    if(Config2.isDebug(64) || !"noerror".equalsIgnoreCase(event.errorDescription)) {
      Log.write(30438, "*** Report  Community: " + event.community + ", Description: " + event.errorDescription + ", Index: " + event.errorIndex + ", Status: " + event.errorStatus + ", Request: " + event.requestId + ", Security: " + event.securityLevel + ", SNMP-version: " + event.SNMPVersion + ", Source: " + event.sourceAddress + ", Port: " + event.sourcePort + ", User: " + event.user);
    }

  }

  @Override
  public final void response(SnmpmgrResponseEvent event) {
    // The only change to requestId outside initPoll. The wait loop in storeResponses watches it.
    this.requestId = event.requestId;
    if(Config2.isDebug(1088)) {
      Log.write(30407, "*** Response [" + event.requestId + "] Error Status " + event.errorStatus + " Security Level " + event.securityLevel + " SNMP version " + event.SNMPVersion + " Source addr. " + event.sourceAddress + " User " + event.user);
    }

  }

  @Override
  public final void trap(SnmpmgrTrapEvent event) {
    Log.write(30439, "*** Trap");
  }
}
