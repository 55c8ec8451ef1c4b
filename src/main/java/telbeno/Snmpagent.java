/*
 * Exposes an SNMP agent as a JavaBean whose configuration properties and action methods are passed
 * down to one engine. In the other direction, the public fire methods turn their arguments into
 * event objects for a single registered listener. Out-parameters in those callbacks are
 * one-element arrays: the first slot is copied into the event before the listener runs and
 * overwritten from the event afterwards, so the listener's choices reach the caller. A listener
 * that throws is reported as an error event and to engine.reportError rather than passed on. The
 * license key and whether it has already been checked are kept per instance.
 */
package telbeno;

import SyveLin.TcpAgentCore;
import SyveLin.OidUtil;
import SyveLin.EccRuntimeException;
import SyveLin.SnmpComponent;
import SyveLin.LicenseChecker;
import SyveLin.LicenseBase;

import java.beans.Beans;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper that forwards each property and method to one TcpAgentCore engine and turns its EccRuntimeException exceptions
 * into TelbeNoException. Every action method except dispose runs the runtime license check
 * first.
 */
public class Snmpagent implements SnmpComponent,Serializable
{
  private transient String unusedText = null;
  /**
   * Version codes passed straight to the engine through setSNMPVersion; 1, 2 and 3 are the only
   * values named here, and nothing in this class rejects other ints.
   */
  public static final int snmpverV1 = 1;
  public static final int snmpverV2c = 2;
  public static final int snmpverV3 = 3;

  /**
   * Does all the work behind the bean. It stays null only if the TcpAgentCore constructor throws
   * EccRuntimeException, because the constructor's catch swallows that exception.
   */
  private TcpAgentCore engine = null;
  /**
   * Created once per instance and handed to the engine at construction. This class never
   * synchronizes on it itself.
   */
  private Object lock = null;
  /**
   * One listener slot, not a list. Because it is transient, a deserialized copy starts with no
   * listener, and every fire method then returns without doing anything.
   */
  private transient SnmpagentEventListener eventListener = null;

  /**
   * Key given to the constructor or to setRuntimeLicense, or found by getRuntimeLicense. It is the
   * value passed to every runtime key check in the action methods.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true after the first runtime key check that returns normally. After that, no action
   * method on this instance runs the check again.
   */
  private boolean runtimeKeyChecked = false;

  
  /**
   * The text comes from AboutPropertyEditor and is not stored in this bean.
   */
  public String getAbout() {return AboutPropertyEditor.getAboutText();}

  /**
   * Ignores its argument, so the value returned by getAbout can never be changed through the bean.
   */
  public void setAbout(String value){}
  public Snmpagent()
  {
    // Same as passing null. getRuntimeLicense will then try the machine key lookup the first time
    // it is called.
    this(null);    
  }

  public Snmpagent(String runtimeLicense)
  {
    // Stored before the try block, so the key is kept even if engine setup fails.
    this.runtimeLicense = runtimeLicense;
    
    try {

      // A fresh zero-length array gives each instance its own lock object to share with the
      // engine.
      lock = new Object[0];
      // The engine receives this bean and the lock object.
      engine = new TcpAgentCore(this,lock);
      // Raised for the default setup below and lowered after the try. The flag is lowered even
      // when setup throws EccRuntimeException, because that catch is empty.
      engine.initializing = true;
      // The engine decides whether GUI availability matters. Only when it does is
      // Beans.isGuiAvailable asked whether the JVM has a GUI, and the answer is passed on.
      if(engine.isGuiCheckRequired())
        engine.setGuiAvailable(Beans.isGuiAvailable());
      // Defaults applied at construction are an empty local engine ID and local port 161. Both can
      // be replaced later through the setters.
      engine.setLocalEngineId(new byte[0]);
      engine.setLocalPort(161);
      // Same call setSNMPVersion uses, so the default version is snmpverV2c.
      engine.setSNMPVersion(snmpverV2c);
    }catch(EccRuntimeException ecc){}
    if(engine != null)
      engine.initializing = false;
  }
  // Bean Setters/Getters
  public boolean isAcceptData() { return engine.isAcceptData(); }
  /**
   * Every setter below has this shape: the engine's EccRuntimeException is wrapped, so callers only ever see
   * TelbeNoException.
   */
  public void setAcceptData(boolean newAcceptData) throws TelbeNoException {
    try {
      engine.setAcceptData(newAcceptData);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  public boolean isActive() { return engine.isActive(); }
  public void setActive(boolean newActive) throws TelbeNoException {
    try {
      engine.setActive(newActive);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  /**
   * Returned as the engine gives it, with no copy made here, unlike setLocalEngineId(byte[]),
   * which clones its argument.
   */
  public byte[] getLocalEngineId() { return engine.getLocalEngineId(); }
  public void setLocalEngineId(byte[] newLocalEngineId) throws TelbeNoException {
    try {
      // Cloned so that later writes to the caller's array don't change the engine's ID. A null
      // argument is passed on as null.
      engine.setLocalEngineId((newLocalEngineId != null)? newLocalEngineId.clone() : null);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  public String getLocalHost() { return engine.getLocalHost(); }
  public void setLocalHost(String newLocalHost) throws TelbeNoException {
    try {
      engine.setLocalHost(newLocalHost);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  public int getLocalPort() { return engine.getLocalPort(); }
  public void setLocalPort(int newLocalPort) throws TelbeNoException {
    try {
      engine.setLocalPort(newLocalPort);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  /**
   * Builds a new SNMPObjectList around the engine's list on each call, so two calls return two
   * different wrapper objects.
   */
  public SNMPObjectList getObjects() {return new SNMPObjectList(engine.getObjects(), false);}
  public int getRequestId() { return engine.getRequestId(); }
  public void setRequestId(int newRequestId) throws TelbeNoException {
    try {
      // Widened from int to long for the engine's setter; every int value fits.
      engine.setRequestId((long)newRequestId);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  public int getSNMPVersion() { return engine.getSNMPVersion(); }
  public void setSNMPVersion(int newSNMPVersion) throws TelbeNoException {
    try {
      engine.setSNMPVersion(newSNMPVersion);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  public long getSysUpTime() { return engine.getSysUpTime(); }
  public void setSysUpTime(long newSysUpTime) throws TelbeNoException {
    try {
      engine.setSysUpTime(newSysUpTime);;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }

  // Bean overloaded Setter
  public void setLocalEngineId(byte[] newLocalEngineId, int newLocalEngineIdOffset, int newLocalEngineIdLength) throws TelbeNoException {
    try {
      // Only the slice from offset for length bytes is used, as OidUtil.copyRange extracts it.
      engine.setLocalEngineId(OidUtil.copyRange(newLocalEngineId,newLocalEngineIdOffset,newLocalEngineIdLength));;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }
  public void setLocalEngineId(String newLocalEngineId) throws TelbeNoException {
    try {
      // The string becomes bytes using the engine's current encoding, so the stored ID depends on
      // any encoding chosen before this call. The same text under two different encodings can give
      // two different byte arrays.
      engine.setLocalEngineId(OidUtil.toBytes(newLocalEngineId,engine.getEncoding()));;
    }catch(EccRuntimeException ecc) {
      throw new TelbeNoException(ecc);
    }
  }

  /**
   * A non-empty stored key is returned as it is. Otherwise the machine key lookup runs, its result
   * is stored, and any exception it throws is swallowed.
   */
  public String getRuntimeLicense() {
    
    if(runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    } else {
      try {
        // Runs on every call while the stored key is null or empty, so a lookup that failed is
        // tried again on the next call. Each call passes a fresh one-element int array.
        this.runtimeLicense = LicenseChecker.checkMachineKey(65,Snmpagent.class,new int[1]);
      }
      catch(Exception ex) {
      }
    }

    // Never returns null. With no key stored and a failed or empty lookup, the caller gets an
    // empty string.
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }
  
  /**
   * Null and empty values are ignored, keeping the current key. runtimeKeyChecked is not changed,
   * so once a check has passed, a key set later is stored but not checked again by the action
   * methods.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    
    if(runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }

    // "-" clears the stored license
    if ("-".equals(runtimeLicense)) {
      // Runs after the assignment above, so "-" is first stored and then cleared. The next
      // getRuntimeLicense call falls back to the machine key lookup.
      this.runtimeLicense = null;
    }
  }

  public void addUser(String userName, int authenticationProtocol, String authenticationPassword, int encryptionAlgorithm, String encryptionPassword) throws TelbeNoException
  {
    try {
      // If the check throws, runtimeKeyChecked stays false and the next action call checks again.
      // An EccRuntimeException from the check is wrapped in TelbeNoException just like the
      // engine's. Every action method down to value opens with this same block.
      if (!runtimeKeyChecked) {
        LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
        runtimeKeyChecked = true;
      }
      // All five values go to the engine unchanged; nothing here checks the protocol or algorithm
      // codes.
      engine.addUser(userName,authenticationProtocol,authenticationPassword,encryptionAlgorithm,encryptionPassword);;
      }catch(EccRuntimeException ecc) {
        throw new TelbeNoException(ecc);
      }
    }
    public void clearCache() throws TelbeNoException
    {
      try {
        if (!runtimeKeyChecked) {
          LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
          runtimeKeyChecked = true;
        }
        engine.clearCache();;
        }catch(EccRuntimeException ecc) {
          throw new TelbeNoException(ecc);
        }
      }
      public String config(String configurationString) throws TelbeNoException
      {
        try {
          if (!runtimeKeyChecked) {
            LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
            runtimeKeyChecked = true;
          }
          // Matched ignoring case, so "nodeid" or "NODEID" is answered here and never reaches
          // engine.config. The key check above still runs first.
          if ("NodeID".equalsIgnoreCase(configurationString)) {
            return LicenseBase.LIC_GETNODEID();
          }
          // Any other string, including null, goes to the engine. Calling equalsIgnoreCase on the
          // constant is what lets a null argument reach this line without a NullPointerException.
          return engine.config(configurationString);
        }catch(EccRuntimeException ecc) {
          throw new TelbeNoException(ecc);
        }
      }
      public void doEvents() throws TelbeNoException
      {
        try {
          if (!runtimeKeyChecked) {
            LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
            runtimeKeyChecked = true;
          }
          engine.doEvents();;
          }catch(EccRuntimeException ecc) {
            throw new TelbeNoException(ecc);
          }
        }
        public void hashPasswords() throws TelbeNoException
        {
          try {
            if (!runtimeKeyChecked) {
              LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
              runtimeKeyChecked = true;
            }
            engine.hashPasswords();;
            }catch(EccRuntimeException ecc) {
              throw new TelbeNoException(ecc);
            }
          }
          /**
           * userName is passed as given, with no trimming or null check here.
           */
          public void removeUser(String userName) throws TelbeNoException
          {
            try {
              if (!runtimeKeyChecked) {
                LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                runtimeKeyChecked = true;
              }
              engine.removeUser(userName);;
              }catch(EccRuntimeException ecc) {
                throw new TelbeNoException(ecc);
              }
            }
            /**
             * Only the engine is reset. runtimeLicense, runtimeKeyChecked and the listener keep
             * their values, so no new key check follows a reset.
             */
            public void reset() throws TelbeNoException
            {
              try {
                if (!runtimeKeyChecked) {
                  LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                  runtimeKeyChecked = true;
                }
                engine.reset();;
                }catch(EccRuntimeException ecc) {
                  throw new TelbeNoException(ecc);
                }
              }
              public void sendResponse(String remoteHost, int remotePort, int requestId, String community, int SNMPVersion, int errorStatus) throws TelbeNoException
              {
                try {
                  if (!runtimeKeyChecked) {
                    LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                    runtimeKeyChecked = true;
                  }
                  engine.sendResponse(remoteHost,remotePort,requestId,community,SNMPVersion,errorStatus);;
                  }catch(EccRuntimeException ecc) {
                    throw new TelbeNoException(ecc);
                  }
                }
                public void sendSecureResponse(String remoteHost, int remotePort, int requestId, int messageId, int errorStatus, int errorIndex, String user, int authenticationProtocol, String authenticationPassword, int encryptionAlgorithm, String encryptionPassword) throws TelbeNoException
                {
                  try {
                    if (!runtimeKeyChecked) {
                      LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                      runtimeKeyChecked = true;
                    }
                    engine.sendSecureResponse(remoteHost,remotePort,requestId,messageId,errorStatus,errorIndex,user,authenticationProtocol,authenticationPassword,encryptionAlgorithm,encryptionPassword);;
                    }catch(EccRuntimeException ecc) {
                      throw new TelbeNoException(ecc);
                    }
                  }
                  /**
                   * Credentials go to the engine as plain strings and ints; this wrapper neither
                   * stores nor checks them.
                   */
                  public void sendSecureTrap(String remoteHost, String trapOID, String user, int authenticationProtocol, String authenticationPassword, int encryptionAlgorithm, String encryptionPassword) throws TelbeNoException
                  {
                    try {
                      if (!runtimeKeyChecked) {
                        LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                        runtimeKeyChecked = true;
                      }
                      engine.sendSecureTrap(remoteHost,trapOID,user,authenticationProtocol,authenticationPassword,encryptionAlgorithm,encryptionPassword);;
                      }catch(EccRuntimeException ecc) {
                        throw new TelbeNoException(ecc);
                      }
                    }
                    /**
                     * trapOID goes to the engine as a string, unlike setLocalEngineId(String),
                     * which converts its argument to bytes in this class.
                     */
                    public void sendTrap(String remoteHost, String trapOID) throws TelbeNoException
                    {
                      try {
                        if (!runtimeKeyChecked) {
                          LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                          runtimeKeyChecked = true;
                        }
                        engine.sendTrap(remoteHost,trapOID);;
                        }catch(EccRuntimeException ecc) {
                          throw new TelbeNoException(ecc);
                        }
                      }
                      public void showCache() throws TelbeNoException
                      {
                        try {
                          if (!runtimeKeyChecked) {
                            LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                            runtimeKeyChecked = true;
                          }
                          engine.showCache();;
                          }catch(EccRuntimeException ecc) {
                            throw new TelbeNoException(ecc);
                          }
                        }
                        public String value(String objectOID) throws TelbeNoException
                        {
                          try {
                            if (!runtimeKeyChecked) {
                              LicenseChecker.checkRuntimeKey(65,Snmpagent.class,runtimeLicense);
                              runtimeKeyChecked = true;
                            }
                            // The engine's result is returned unchanged. This method and config
                            // are the only action methods that return a value.
                            return engine.value(objectOID);
                          }catch(EccRuntimeException ecc) {
                            throw new TelbeNoException(ecc);
                          }
                        }
                        /**
                         * Runs no license check. With a null engine it returns without doing
                         * anything.
                         */
                        public void dispose() throws TelbeNoException
                        {
                          try {
                            if(engine != null) {
                              engine.dispose();
                            }
                          }catch(EccRuntimeException ecc) {
                            throw new TelbeNoException(ecc);
                          }
                        }
                        @Override
                        protected void finalize() throws Throwable{
                          // super.finalize is in the finally block, so it is still reached when
                          // dispose throws TelbeNoException.
                          try {dispose();}finally {super.finalize();}
                        }
                        // event fires
                        public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report)
                        {
                          // Every fire method returns at once when no listener is registered,
                          // leaving every out-array exactly as the caller passed it.
                          if(eventListener!= null) {
                            SnmpagentBadPacketEvent e = new SnmpagentBadPacketEvent(this);

                            // The array is handed over by reference, so the listener sees the
                            // caller's bytes and any change it makes to them.
                            e.packet = packet;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            e.errorCode = errorCode;
                            e.errorDescription = errorDescription;
                            // report[0] is the value passed in. The array needs at least one
                            // element, or this line throws ArrayIndexOutOfBoundsException before
                            // the listener is called.
                            e.report = report[0];
                            try {
                              eventListener.badPacket(e);
                            }catch(Throwable t) {
                              // A listener failure becomes an EccRuntimeException with code -1. It goes first to
                              // the listener's error handler and then to the engine.
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              // If error itself throws, that exception leaves this method,
                              // skipping both engine.reportError and the write-back below.
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            // Written back whether the listener returned or threw. Example: with
                            // report[0] true, a listener that sets e.report to false and returns
                            // leaves report[0] false; one that throws before touching e.report
                            // leaves it true.
                            report[0] = e.report;
                          }
                        }
                        public void fireCacheEntry(String user, String authenticationProtocol, String authenticationPassword, String encryptionAlgorithm, String encryptionPassword)
                        {
                          if(eventListener!= null) {
                            SnmpagentCacheEntryEvent e = new SnmpagentCacheEntryEvent(this);

                            // All five values are strings and nothing is read back, so a
                            // listener's changes to this event don't reach the caller.
                            e.user = user;
                            e.authenticationProtocol = authenticationProtocol;
                            e.authenticationPassword = authenticationPassword;
                            e.encryptionAlgorithm = encryptionAlgorithm;
                            e.encryptionPassword = encryptionPassword;
                            try {
                              eventListener.cacheEntry(e);
                            }catch(Throwable t) {
                              // The message is built by string concatenation. A Throwable with
                              // message "boom" gives "External application error: boom", and one
                              // with a null message gives "External application error: null".
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                          }
                        }
                        public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond)
                        {
                          if(eventListener!= null) {
                            SnmpagentDiscoveryRequestEvent e = new SnmpagentDiscoveryRequestEvent(this);

                            // engineId is passed by reference, not copied.
                            e.engineId = engineId;
                            e.engineBoots = engineBoots;
                            e.engineTime = engineTime;
                            e.user = user;
                            e.securityLevel = securityLevel;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            // respond is read in and written back in the same way as report in
                            // fireBadPacket; every other value is input only.
                            e.respond = respond[0];
                            try {
                              eventListener.discoveryRequest(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            respond[0] = e.respond;
                          }
                        }
                        public void fireError(int errorCode, String description)
                        {
                          if(eventListener!= null) {
                            SnmpagentErrorEvent e = new SnmpagentErrorEvent(this);

                            e.errorCode = errorCode;
                            e.description = description;
                            try {
                              eventListener.error(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              // A failing error listener is passed only to engine.reportError; no
                              // second error event is fired to the listener.
                              engine.reportError(ecc);
                            }
                          }
                        }
                        public void fireGetBulkRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int nonRepeaters, int maxRepetitions, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond)
                        {
                          if(eventListener!= null) {
                            SnmpagentGetBulkRequestEvent e = new SnmpagentGetBulkRequestEvent(this);

                            e.requestId = requestId;
                            e.messageId = messageId;
                            e.SNMPVersion = SNMPVersion;
                            e.community = community;
                            e.user = user;
                            e.securityLevel = securityLevel;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            e.nonRepeaters = nonRepeaters;
                            e.maxRepetitions = maxRepetitions;
                            // errorIndex, errorStatus and respond are one-element in/out arrays,
                            // each read from slot zero. nonRepeaters and maxRepetitions are inputs
                            // only.
                            e.errorIndex = errorIndex[0];
                            e.errorStatus = errorStatus[0];
                            // Input only. A listener that changes e.errorDescription has no effect
                            // on the caller's string, since nothing copies it back.
                            e.errorDescription = errorDescription;
                            e.respond = respond[0];
                            try {
                              eventListener.getBulkRequest(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            // All three out values are written back after the listener, whether it
                            // returned or threw.
                            errorIndex[0] = e.errorIndex;
                            errorStatus[0] = e.errorStatus;
                            respond[0] = e.respond;
                          }
                        }
                        public void fireGetNextRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond)
                        {
                          if(eventListener!= null) {
                            // Same in/out handling as fireGetBulkRequest, without the nonRepeaters
                            // and maxRepetitions fields.
                            SnmpagentGetNextRequestEvent e = new SnmpagentGetNextRequestEvent(this);

                            e.requestId = requestId;
                            e.messageId = messageId;
                            e.SNMPVersion = SNMPVersion;
                            e.community = community;
                            e.user = user;
                            e.securityLevel = securityLevel;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            e.errorIndex = errorIndex[0];
                            e.errorStatus = errorStatus[0];
                            e.errorDescription = errorDescription;
                            e.respond = respond[0];
                            try {
                              eventListener.getNextRequest(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            errorIndex[0] = e.errorIndex;
                            errorStatus[0] = e.errorStatus;
                            respond[0] = e.respond;
                          }
                        }
                        public void fireGetRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond)
                        {
                          if(eventListener!= null) {
                            // The fields and write-back match fireGetNextRequest; only the event
                            // class and listener method differ.
                            SnmpagentGetRequestEvent e = new SnmpagentGetRequestEvent(this);

                            e.requestId = requestId;
                            e.messageId = messageId;
                            e.SNMPVersion = SNMPVersion;
                            e.community = community;
                            e.user = user;
                            e.securityLevel = securityLevel;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            e.errorIndex = errorIndex[0];
                            e.errorStatus = errorStatus[0];
                            e.errorDescription = errorDescription;
                            e.respond = respond[0];
                            try {
                              eventListener.getRequest(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            errorIndex[0] = e.errorIndex;
                            errorStatus[0] = e.errorStatus;
                            respond[0] = e.respond;
                          }
                        }
                        public void fireGetUserPassword(int passwordType, String user, String[] password, int[] algorithm)
                        {
                          if(eventListener!= null) {
                            SnmpagentGetUserPasswordEvent e = new SnmpagentGetUserPasswordEvent(this);

                            e.passwordType = passwordType;
                            e.user = user;
                            // password and algorithm are in/out. The listener can fill in both for
                            // the given user, and both are copied back even if it threw.
                            e.password = password[0];
                            e.algorithm = algorithm[0];
                            try {
                              eventListener.getUserPassword(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            password[0] = e.password;
                            algorithm[0] = e.algorithm;
                          }
                        }
                        public void fireGetUserSecurityLevel(String user, byte[] engineId, int[] securityLevel)
                        {
                          if(eventListener!= null) {
                            SnmpagentGetUserSecurityLevelEvent e = new SnmpagentGetUserSecurityLevelEvent(this);

                            e.user = user;
                            e.engineId = engineId;
                            // securityLevel[0] is the starting level, and the listener's value in
                            // e.securityLevel replaces it after the call.
                            e.securityLevel = securityLevel[0];
                            try {
                              eventListener.getUserSecurityLevel(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            securityLevel[0] = e.securityLevel;
                          }
                        }
                        public void fireHashPassword(String password, int authAlgorithm, String[] hash)
                        {
                          if(eventListener!= null) {
                            SnmpagentHashPasswordEvent e = new SnmpagentHashPasswordEvent(this);

                            e.password = password;
                            e.authAlgorithm = authAlgorithm;
                            // hash[0] goes in and is replaced by e.hash afterwards, so a listener
                            // that leaves e.hash alone keeps the caller's starting value.
                            e.hash = hash[0];
                            try {
                              eventListener.hashPassword(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            hash[0] = e.hash;
                          }
                        }
                        public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort)
                        {
                          if(eventListener!= null) {
                            SnmpagentPacketTraceEvent e = new SnmpagentPacketTraceEvent(this);

                            // Input only, with the packet passed by reference; nothing from the
                            // event is copied back.
                            e.packet = packet;
                            e.direction = direction;
                            e.packetAddress = packetAddress;
                            e.packetPort = packetPort;
                            try {
                              eventListener.packetTrace(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                          }
                        }
                        public void fireReadyToSend()
                        {
                          if(eventListener!= null) {
                            // The event carries only its source, this bean, and there is nothing
                            // to read back from it.
                            SnmpagentReadyToSendEvent e = new SnmpagentReadyToSendEvent(this);

                            try {
                              eventListener.readyToSend(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                          }
                        }
                        public void fireReport(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription)
                        {
                          if(eventListener!= null) {
                            // errorIndex and errorStatus are plain ints here, not arrays, so
                            // unlike in the request events the listener can't change them for the
                            // caller.
                            SnmpagentReportEvent e = new SnmpagentReportEvent(this);

                            e.requestId = requestId;
                            e.SNMPVersion = SNMPVersion;
                            e.community = community;
                            e.user = user;
                            e.securityLevel = securityLevel;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            e.errorIndex = errorIndex;
                            e.errorStatus = errorStatus;
                            e.errorDescription = errorDescription;
                            try {
                              eventListener.report(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                          }
                        }
                        public void fireSetRequest(int requestId, int messageId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond)
                        {
                          if(eventListener!= null) {
                            // Same fields and write-back as fireGetRequest, raised through the
                            // listener's setRequest method.
                            SnmpagentSetRequestEvent e = new SnmpagentSetRequestEvent(this);

                            e.requestId = requestId;
                            e.messageId = messageId;
                            e.SNMPVersion = SNMPVersion;
                            e.community = community;
                            e.user = user;
                            e.securityLevel = securityLevel;
                            e.sourceAddress = sourceAddress;
                            e.sourcePort = sourcePort;
                            e.errorIndex = errorIndex[0];
                            e.errorStatus = errorStatus[0];
                            e.errorDescription = errorDescription;
                            e.respond = respond[0];
                            try {
                              eventListener.setRequest(e);
                            }catch(Throwable t) {
                              EccRuntimeException ecc = new EccRuntimeException(t, -1,"External application error: " + t.getMessage());
                              SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
                              ee.errorCode = ecc.getCode();
                              ee.description = ecc.getMessage();
                              eventListener.error(ee);
                              engine.reportError(ecc);
                            }
                            errorIndex[0] = e.errorIndex;
                            errorStatus[0] = e.errorStatus;
                            respond[0] = e.respond;
                          }
                        }
                        // Event listener management
                        public synchronized void addSnmpagentEventListener(SnmpagentEventListener l) throws TooManyListenersException{
                          // Replaces any listener already set, so only the last one registered
                          // gets events, and passing null removes it. This body never throws the
                          // declared TooManyListenersException.
                          eventListener = l;


                        }
                        public synchronized void removeSnmpagentEventListener(SnmpagentEventListener l){
                          // Compared by reference: removing a listener that is not the current one
                          // leaves the current one in place.
                          if(eventListener == l) {
                            eventListener = null;
                          }
                        }
                      }
