/*
 * Runs a monitoring process from a single instance created when the class loads, and its main
 * entry point turns the command-line arguments into a run mode. It then loads configuration and
 * either runs the monitor loop, imports or exports the device list as comma-delimited text, resets
 * every device, resets a password and then monitors, or lists time zones. The monitor loop wakes
 * about every 1.8 seconds to refresh settings, check registered worker threads, poll the report
 * relay, watch for a service-request file and export device data. When the scheduled daily time
 * passes or a user asks, it builds per-site reports: a fixed-width binary status packet and an XML
 * document, plus an optional service zip, all sent through FileReport. The loop, report builders
 * and shutdown methods share the thread registry keyed by thread name, the daily schedule
 * calendar, the report offset and type written by whichever builder ran last, and a static
 * shutdown flag that turns the loop into a flush-only wait.
 */
package hds.hitrack.dfmon;

import java.io.File;
import java.net.Authenticator;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Only one instance is ever built, in the static initializer; the private constructor registers a
 * JVM shutdown hook, so any further construction would register another hook.
 */
public final class HitDFmon {
    static final HitDFmon instance;
    /**
     * Set by the idle argument before startMonitor runs; when true, startup tasks and the
     * inactivity check are skipped, polling, backup and sweeper threads are not started, and the
     * XML report leaves out its PollControl sections.
     */
    boolean idleMode;
    /**
     * Static so that the shutdown path can set it without going through the instance; once true,
     * the monitor loop only flushes the log and ends 180 seconds after shutdownStarted.
     */
    static boolean shuttingDown = false;
    private boolean running;
    private String productName;
    /**
     * Keyed by Thread.getName(), so a thread must keep the same name between registerThread and
     * unregisterThread; single get, put and remove calls lock the map, but iterating its keys
     * needs the map's own lock held.
     */
    private Map<String, ThreadEntry> threadRegistry;
    static String configFile;
    private String dataStoreName;
    private String instanceId;
    private Date lastCheck;
    private Calendar dailyCalendar;
    private int dailyCallMinutes;
    /**
     * Earliest time in milliseconds that any daily report may run; set to construction time and
     * pushed forward once in startMonitor by twice QueryInterval seconds, which checkInactivity
     * relies on to recover the start time.
     */
    private long nextQueryMillis;
    /**
     * When true at a due check, a report runs at once without looking at the schedule or backup
     * state; the scheduled path also holds it true while generating.
     */
    boolean userReportRequested;
    /**
     * Written in beginShutdown and read only once shuttingDown is true, to measure the 180-second
     * wait.
     */
    private Date shutdownStarted;
    private int status;
    /**
     * Position passed to FileReport.writeRecord: buildStatusPacket stores the byte index of the
     * report-type byte, buildReportXml the character length of the XML before the Transports
     * header, so the value in use is whatever the last builder wrote.
     */
    private int reportOffset;
    /**
     * Report type character from FileReport.nextReportType; written into the binary packet and
     * used to pick the header inserted in the XML.
     */
    private char reportType;
    private static int counter;
    static Date startDate;
    private static final int TIMEOUT_MS = 12000;
    private boolean dailyLogReport;
    /**
     * Days of log files to keep, refreshed from KeepLogFiles whenever configuration is due,
     * keeping the previous value as the default.
     */
    private int keepLogFiles;
    private static String defaultFilePrefix;

    static {
        // Assigned before the instance is constructed so that the static field is set by the time
        // the constructor runs.
        HitDFmon.defaultFilePrefix = "htdf_cfg";
        instance = new HitDFmon();
    }

    private HitDFmon() {
        final Runtime runtime = Runtime.getRuntime();
        // Registered at class load, so the hook also runs when fatalError or main calls
        // System.exit.
        runtime.addShutdownHook(new ShutdownHook());
        // Changes the JVM-wide default locale so numbers and dates format the same on every host.
        Locale.setDefault(Locale.US);
        this.running = true;
        this.idleMode = false;
        this.status = 0;
        this.userReportRequested = false;
        this.reportOffset = -1;
        this.reportType = 'F';
        // Minutes after midnight for the daily report: 570 gives hour 570 / 60 = 9 and minute 570
        // % 60 = 30, that is 09:30, as split in updateDailyReportTime.
        this.dailyCallMinutes = 570;
        this.keepLogFiles = 14;
        this.productName = "HiTrack";
        this.instanceId = null;
        // The synchronized wrapper is the object that checkRegisteredThreads and
        // onlyAllowedThreadsLeft lock on while iterating.
        this.threadRegistry = Collections.synchronizedMap(new HashMap<String, ThreadEntry>());
        // Starting point that startMonitor advances; until then a report could already count as
        // due.
        this.nextQueryMillis = new Date().getTime();
        this.lastCheck = new Date();
        this.dailyCalendar = new GregorianCalendar();
    }

    /**
     * Exits the process when nothing has been active for InactiveTimeout days: it takes the
     * smallest age in whole days among the data store creation, last backup, last relay run and
     * each device's timestamp 9, and if that age has reached the limit it waits until
     * InactiveSleep seconds have passed since start, then calls fatalError.
     */
    private void checkInactivity() {
        if (this.idleMode) {
            return;
        }
        final long now = new Date().getTime();
        // Integer division by 86400000 milliseconds per day truncates, so 36 hours ago counts as 1
        // day and 23 hours as 0.
        int shortest = (int)((now - ReportStore.getDataStoreDate().getTime()) / 86400000L);
        Log.log(12411, "DataStore created " + shortest + " ago");
        final int bkup = (int)((now - ReportStore.getBackupDate().getTime()) / 86400000L);
        Log.log(12411, "Backup Running " + bkup + " ago");
        if (bkup < shortest) {
            shortest = bkup;
        }
        // The relay's age is counted only while it is running; a stopped relay cannot keep the
        // process alive.
        if (ReportRelay.instance.isRunning()) {
            final int last = ReportRelay.instance.daysSinceRun();
            Log.log(12411, "ReportRelay Running " + last + " ago");
            if (last < shortest) {
                shortest = last;
            }
        }
        Device d = Device.firstDevice();
        while (d != null) {
            // Ages are computed in long and cast to int only when one becomes the new minimum.
            final long inactiveDays = (now - d.getTimestamp(9).getTime()) / 86400000L;
            if (Config2.isLogEnabled(1024)) {
                Log.log(12411, "Device " + d + " inactive for " + inactiveDays);
            }
            if (inactiveDays < shortest) {
                shortest = (int)inactiveDays;
            }
            d = d.next();
        }
        Log.log(12411, "Most Recent Activity in " + shortest + " days");
        // Activity within the last day gives 0, and a timestamp in the future gives a negative
        // age; both keep the process running.
        if (shortest <= 0) {
            return;
        }
        final int days = Config2.getInt("InactiveTimeout", 30);
        // An InactiveTimeout of zero or less turns the check off.
        if (days <= 0) {
            return;
        }
        // With the default of 30, a most recent activity 29 days ago returns here, while 30 or
        // more goes on toward termination.
        if (days > shortest) {
            return;
        }
        final int sleep = Config2.getInt("InactiveSleep", 30);
        // An InactiveSleep of zero or less also turns termination off, since the method returns
        // before fatalError.
        if (sleep <= 0) {
            return;
        }
        // Undoes startMonitor's advance: nextQueryMillis was start plus 2 × QueryInterval × 1000,
        // so with the default 150 this subtracts 300000 ms and gives the construction time, as
        // long as QueryInterval has not changed since.
        final long started = this.nextQueryMillis - ((Config2.getInt("QueryInterval", 150) * 1000L) << 1);
        final long for_seconds = (now - started) / 1000L;
        Log.log(12411, "Running for " + for_seconds + " already");
        // Both values are seconds: with InactiveSleep 30 and 12 seconds of run time the thread
        // pauses 18 seconds, so the process always lives at least InactiveSleep seconds before the
        // inactivity exit.
        if (for_seconds < sleep) {
            final long sleep_seconds = sleep - for_seconds;
            Log.log(12110, "Sleeping for " + sleep_seconds + " seconds before Terminating");
            Formatter.pause((int)sleep_seconds * 1000);
        }
        // Never returns: fatalError ends the JVM with status 1.
        fatalError(12909, "INACTIVITY TIMEOUT AFTER " + days + " DAYS");
    }

    /**
     * Called on each non-shutdown pass of the monitor loop; a NullPointerException from any entry
     * ends the whole pass, so entries after it are not checked until the next pass.
     */
    private void checkRegisteredThreads() {
        try {
            // synchronizedSet wraps the live key set, not a copy, so the loop holds the registry's
            // lock, which its put and remove take too.
            final Set<String> threadNames = Collections.synchronizedSet(this.threadRegistry.keySet());
            synchronized (this.threadRegistry) {
                for (final String name : threadNames) {
                    final ThreadEntry entry = this.threadRegistry.get(name);
                    entry.check();
                }
            }
        }
        catch (NullPointerException x) {
            Log.log(12611, "checkRegisteredThreads() Exception!: " + x);
        }
    }

    /**
     * Answers true when no request file named ServiceZip.Request is in the working directory, or
     * when it was handled by writing a service request and then deleted; false means the delete
     * failed. The monitor loop runs the same steps inline.
     */
    private static boolean clearServiceRequest() {
        final File fReq = new File("ServiceZip.Request");
        if (!fReq.exists()) {
            return true;
        }
        new ServiceZip(new StringBuffer()).writeRequest();
        return fReq.delete();
    }

    /**
     * Runs a pending report once nextQueryMillis has passed: a user request runs at once and only
     * reschedules, while a scheduled run waits for the calendar time, is skipped while the backup
     * service is in BACKUP or RECOVERED state, and in either case reschedules and then reruns the
     * startup tasks.
     */
    private void runDailyReportIfDue() {
        final Date now = new Date();
        if (now.getTime() < this.nextQueryMillis) {
            return;
        }
        if (this.userReportRequested) {
            Log.log(12123, "Starting Report (User Request)");
            this.generateDailyReport("User Request");
            Log.log(12124, "Daily Report Complete");
            this.userReportRequested = false;
            ReportStore.setLastDailyReport(new Date());
            this.updateDailyReportTime();
            return;
        }
        if (this.timeUntilDailyReport() > 0L) {
            return;
        }
        if (BackupService.instance.getState() != BackupState.BACKUP && BackupService.instance.getState() != BackupState.RECOVERED) {
            Log.log(12123, "Starting Daily Report: (" + this.dailyCalendar.get(11) + "H:" + this.dailyCalendar.get(12) + "M) > " + this.dailyCallMinutes);
            // Held true during generation and cleared after it; if generateDailyReport throws, the
            // flag stays set, and the next due check treats it as a user request.
            this.userReportRequested = true;
            this.generateDailyReport("Daily Report");
            this.userReportRequested = false;
            Log.log(12124, "Daily Report Complete");
        }
        else {
            Log.log(12115, "Daily Report Cancelled as this is Backup");
        }
        // The date is stored before rescheduling because updateDailyReportTime reads it back to
        // decide whether the next report is today or tomorrow.
        ReportStore.setLastDailyReport(new Date());
        this.updateDailyReportTime();
        this.runStartupTasks();
    }

    /**
     * Runs on each loop pass, about every 1.8 seconds, and exports the device list to the data
     * store name when at least one device exists; a null name means no data store and nothing is
     * written.
     */
    private void uploadPendingData() {
        this.dataStoreName = ReportStore.getDataStoreName();
        if (this.dataStoreName == null) {
            return;
        }
        int total = 0;
        Device d = Device.firstDevice();
        while (d != null) {
            ++total;
            d = d.next();
        }
        if (total > 0) {
            final DeviceCsv csv = new DeviceCsv();
            csv.export(this.dataStoreName);
        }
    }

    /**
     * Deletes files in the working directory whose names start with ipw and end with .tmp and that
     * were last modified more than 24 hours ago; a failure on one file is logged and the rest are
     * still tried.
     */
    private static void deleteOldTempFiles() {
        try {
            final long min24hr = new Date().getTime() - 86400000L;
            final File dir = new File("." + File.separatorChar);
            // File.list returns null when the directory cannot be read, and the
            // NullPointerException from names.length is then caught by the outer handler and
            // logged.
            final String[] names = dir.list();
            for (int i = 0; i < names.length; ++i) {
                try {
                    if (names[i].startsWith("ipw") && names[i].endsWith(".tmp")) {
                        final File temp = new File(names[i]);
                        if (temp.lastModified() < min24hr) {
                            Log.log(12125, "Delete File " + names[i] + " ? " + temp.delete());
                        }
                    }
                }
                catch (Exception x1) {
                    Log.log(12506, "Unable to Delete '" + names[i] + "' - " + x1);
                }
            }
        }
        catch (Exception x2) {
            Log.log(12507, "Unable to read home directory - " + x2);
        }
    }

    /**
     * Must be called on the thread that registered, because the key is the calling thread's
     * current name; removing a name that is not there only logs.
     */
    final void unregisterThread() {
        final Object n = this.threadRegistry.remove(Thread.currentThread().getName());
        if (n == null) {
            Log.log(12628, "FAILED TO REMOVE RESTARTABLE THREAD");
        }
    }

    /**
     * Stops the monitor loop's flag, logs the message with a fatal marker, flushes the log and
     * closes the report store before exiting with status 1, which also starts the registered
     * shutdown hook; it never returns to the caller.
     */
    static void fatalError(final int id, final String text) {
        instance.running = false;
        Log.log(id, text);
        Log.log(917, "ABOVE ERROR IS FATAL");
        Log.flush();
        ReportStore.close();
        System.err.println("Fatal Error: See LogFile HiTrack<Date>.log");
        System.exit(1);
    }

    final Date getNextDailyReportTime() {
        // Next scheduled report time as computed by updateDailyReportTime; it is not recomputed
        // here.
        return this.dailyCalendar.getTime();
    }

    private String getInstanceId() {
        // Read from configuration once and cached, so a later change to InstanceId is not seen
        // until restart.
        if (this.instanceId == null) {
            this.instanceId = Config2.getString("InstanceId", "NOTSETII");
        }
        return this.instanceId;
    }

    final ThreadEntry getRegisteredThread(final String name) {
        return this.threadRegistry.get(name);
    }

    /**
     * Runs the monitor until running turns false; setup order matters: the schedule is computed
     * before the worker threads start, and startup tasks run after them and before the loop
     * begins.
     */
    private void startMonitor() {
        // Set as a system property before any worker thread opens a TLS connection, so JSSE sends
        // no SNI extension on any of them.
        System.setProperty("jsse.enableSNIExtension", "false");
        Log.log(12101, "Configuration Complete");
        Log.flush();
        // Delays the first possible report: with the default QueryInterval of 150, nextQueryMillis
        // moves 2 × 150 × 1000 = 300000 ms past construction.
        this.nextQueryMillis += ((Config2.getInt("QueryInterval", 150) * 1000L) << 1);
        final String tz = Config2.getString("TimeZoneName", "");
        // A non-empty TimeZoneName changes the JVM default zone, and StartTime is rewritten in the
        // new zone so the reported start matches other times; a failure to set it is only logged.
        if (tz.length() > 0) {
            setTimeZone(tz);
            try {
                final ConfigValue ct = Config2.getEntry("StartTime");
                ct.set(Formatter.formatDate(new Date(), Formatter.DATE_TIME));
            }
            catch (ConfigException x) {
                Log.log(12529, "Failed to reset StartTime after TimeZone change");
            }
        }
        long lastPoll = 0L;
        // Creates the relay only when none exists yet, since the loop polls it unconditionally.
        if (ReportRelay.instance == null) {
            ReportRelay.instance = new ReportRelay();
        }
        Authenticator.setDefault(new DefaultAuthenticator());
        Statistics.init();
        this.updateDailyReportTime();
        this.startOtherThreads();
        this.runStartupTasks();
        Bootstrap.configure();
        Log.log(12108, "IP Version:   16.0.0.6800 /SNMP: 16.0.0.6800 /SSH: 16.0.0.6800 /ZIP: 16.0.0.6800");
        // A fresh SyncState is saved at once when none exists, because the loop reads its lastDate
        // on the first pass.
        if (SyncState.instance == null) {
            ReportStore.save(SyncState.instance = new SyncState());
        }
        // Epoch start makes the first file check run on the first pass.
        Date lastFileCheck = new Date(0L);
        while (this.running) {
            try {
                Thread.currentThread();
                Thread.sleep(1800L);
                // During shutdown the loop stops all other work; once 180 seconds have passed
                // since beginShutdown it leaves the loop.
                if (HitDFmon.shuttingDown) {
                    if (new Date().getTime() - this.shutdownStarted.getTime() > 180000L) {
                        this.running = false;
                    }
                    Log.flush();
                }
                else {
                    // Config2.isDue decides when settings are re-read; a changed DailyCall
                    // reschedules the report straight away.
                    if (Config2.isDue(this.lastCheck)) {
                        this.lastCheck = new Date();
                        final int s = Config2.getInt("DailyCall", this.dailyCallMinutes);
                        if (s != this.dailyCallMinutes) {
                            this.dailyCallMinutes = s;
                            this.updateDailyReportTime();
                        }
                        this.keepLogFiles = Config2.getInt("KeepLogFiles", this.keepLogFiles);
                        // dailyLogReport stays false until this first runs, so a report before the
                        // first refresh sends no service zip.
                        this.dailyLogReport = Config2.getBoolean("DailyLogReport");
                    }
                    BackupHistory.purge();
                    this.checkRegisteredThreads();
                    FileReport.flushAll();
                    final String last = Formatter.formatDate(SyncState.instance.lastDate, Formatter.DATE_KEY);
                    final String now = Formatter.formatDate(new Date(), Formatter.DATE_KEY);
                    // Date keys are compared so the sync stamp changes at most once per calendar
                    // day, and only when Agent.isSyncDue agrees.
                    if (!last.equals(now) && Agent.isSyncDue()) {
                        SyncState.instance.lastDate = new Date();
                        ReportStore.save(SyncState.instance);
                    }
                    final long nowMillis = new Date().getTime();
                    // The relay is polled when more than 20 seconds have passed since the last
                    // poll, checked once per 1.8-second pass.
                    if (nowMillis - lastPoll > 20000L) {
                        lastPoll = nowMillis;
                        ReportRelay.instance.poll();
                    }
                    final Date check = new Date();
                    // The request file is checked at most once a minute.
                    if (check.getTime() - lastFileCheck.getTime() > 60000L) {
                        lastFileCheck = check;
                        final File fReq = new File("ServiceZip.Request");
                        boolean requestCleared = false;
                        if (!fReq.exists()) {
                            requestCleared = true;
                        }
                        else {
                            new ServiceZip(new StringBuffer()).writeRequest();
                            requestCleared = fReq.delete();
                        }
                        // If the file could not be deleted, lastFileCheck moves 86400000000 ms
                        // (1000 days) ahead, so the elapsed time stays negative and the request is
                        // not handled again on every pass.
                        if (!requestCleared) {
                            lastFileCheck = new Date(86400000000L + check.getTime());
                        }
                    }
                    this.uploadPendingData();
                    final Date now2 = new Date();
                    // Same steps as runDailyReportIfDue: a user request runs at once, otherwise
                    // the report waits for the calendar time, is skipped in BACKUP or RECOVERED
                    // backup state, and is then rescheduled and followed by the startup tasks.
                    if (now2.getTime() >= this.nextQueryMillis) {
                        if (this.userReportRequested) {
                            Log.log(12123, "Starting Report (User Request)");
                            this.generateDailyReport("User Request");
                            Log.log(12124, "Daily Report Complete");
                            this.userReportRequested = false;
                            ReportStore.setLastDailyReport(new Date());
                            this.updateDailyReportTime();
                        }
                        else if (this.timeUntilDailyReport() <= 0L) {
                            if (BackupService.instance.getState() != BackupState.BACKUP && BackupService.instance.getState() != BackupState.RECOVERED) {
                                Log.log(12123, "Starting Daily Report: (" + this.dailyCalendar.get(11) + "H:" + this.dailyCalendar.get(12) + "M) > " + this.dailyCallMinutes);
                                this.userReportRequested = true;
                                this.generateDailyReport("Daily Report");
                                this.userReportRequested = false;
                                Log.log(12124, "Daily Report Complete");
                            }
                            else {
                                Log.log(12115, "Daily Report Cancelled as this is Backup");
                            }
                            ReportStore.setLastDailyReport(new Date());
                            this.updateDailyReportTime();
                            this.runStartupTasks();
                        }
                    }
                    Ticker.tick();
                    Log.flush();
                }
            }
            catch (AbortException x2) {
                this.running = false;
            }
            catch (InterruptedException x3) {
                Log.log(12703, "INTERRUPTED !");
                this.running = false;
            }
            catch (ConcurrentModificationException xx) {
                Log.log(12611, "MODIFICATION EXCEPTION! - " + xx);
                this.running = true;
            }
        }
        Log.log(12204, "PROGRAM TERMINATING");
        Log.flush();
    }

    /**
     * True when every registered name starts with HA or HT, and also when the registry is empty.
     * The key set is a live view, as in checkRegisteredThreads.
     */
    final boolean onlyAllowedThreadsLeft() {
        final Set<String> threadNames = Collections.synchronizedSet(this.threadRegistry.keySet());
        synchronized (this.threadRegistry) {
            final Iterator<String> i = threadNames.iterator();
            while (i.hasNext()) {
                final String name = i.next();
                if (!name.startsWith("HA") && !name.startsWith("HT")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keywords are matched case-insensitively; run mode 1 is the monitor, 2 import, 3 export, 4
     * showstorage (which resets every device), 5 resetpass followed by the monitor, and 7 listtz;
     * any other combination leaves mode 0, does nothing and exits with status 0.
     */
    public static void main(final String[] args) {
        int runMode = 0;
        String version = "(unknown)";
        // The default name holds unless idle gets a second argument, a single argument is not a
        // keyword, or import and export get a third argument.
        HitDFmon.configFile = "HitDFmon.config";
        HitDFmon.startDate = new Date();
        try {
            // Configuration is loaded before the arguments are read, so the version shown by the
            // usage text comes from it.
            Config2.load();
            version = Config2.getString("Version", version);
            // A lone ? prints usage and exits with status 0 before anything else is set up.
            if (args.length == 1 && args[0].equals("?")) {
                System.out.println("Hi-Track DF Monitor " + version);
                System.out.println("Usage:-");
                System.out.println("   (configurationFile) {to run monitor}");
                System.out.println("   [import | export] Comma-Delimited-File (configurationFile)");
                System.out.println("   idle (configurationFile)");
                System.out.println("   showstorage");
                System.out.println("   resetPass");
                System.out.println("where (configurationFile) is optional, and defaults to 'HitDFmon.config'");
                System.out.println("import and export are keywords to allow the device database to be imported or");
                System.out.println("exported to/from a Comma-Delimited file - which must always be specified");
                System.out.println("after the import/export keyword");
                System.exit(0);
            }
            Log.log(12114, "Hi-Track Monitor " + version + " [" + Config2.getString("BuildId", "unknown") + "] STARTING");
            if (args.length == 0) {
                runMode = 1;
            }
            else {
                if (args[0].equalsIgnoreCase("import")) {
                    runMode = 2;
                }
                else if (args[0].equalsIgnoreCase("export")) {
                    runMode = 3;
                }
                else if (args[0].equalsIgnoreCase("idle")) {
                    runMode = 1;
                    HitDFmon.instance.idleMode = true;
                    if (args.length > 1) {
                        HitDFmon.configFile = args[1];
                    }
                }
                else if (args[0].equalsIgnoreCase("listtz")) {
                    runMode = 7;
                }
                else if (args[0].equalsIgnoreCase("resetpass")) {
                    runMode = 5;
                }
                else if (args[0].equalsIgnoreCase("showstorage")) {
                    runMode = 4;
                }
                else if (args.length == 1) {
                    runMode = 1;
                    HitDFmon.configFile = args[0];
                }
                // Import and export need the comma-delimited file as the second argument; with
                // only one argument fatalError exits the process, so case 1 never falls into case
                // 2.
                if (runMode == 2 || runMode == 3) {
                    switch (args.length) {
                        case 1: {
                            fatalError(919, "COMMA-DELIMITED-FILE MUST BE SPECIFIED");
                        }
                        case 2: {
                            break;
                        }
                        default: {
                            HitDFmon.configFile = args[2];
                            break;
                        }
                    }
                }
            }
            Config2.setConfigFile(HitDFmon.configFile);
            Config2.initialize();
            DeviceTypes.init();
            // The store is told whether an import is about to run; every other mode passes false.
            ReportStore.init(runMode == 2);
            SecurityRegistry.load();
            switch (runMode) {
                case 1: {
                    HitDFmon.instance.startMonitor();
                    break;
                }
                case 2:
                case 3: {
                    final DeviceCsv csv = new DeviceCsv();
                    if (runMode == 2) {
                        csv.importFile(args[1]);
                        break;
                    }
                    csv.export(args[1]);
                    break;
                }
                case 4: {
                    resetAllDevices();
                    break;
                }
                case 5: {
                    PasswordReset.resetPassword();
                    HitDFmon.instance.startMonitor();
                    break;
                }
                case 7: {
                    TimeZoneLister.list();
                    break;
                }
            }
        }
        catch (RuntimeException x) {
            new ErrorReporter(x);
        }
        Log.flush();
        // Ends the JVM even while worker threads are still running, which also starts the
        // registered shutdown hook.
        System.exit(0);
    }

    /**
     * Runs once at startup and after each scheduled daily report, except in idle mode;
     * checkInactivity may end the process, so the housekeeper, run directly on the calling thread,
     * only runs if the monitor stays up.
     */
    private void runStartupTasks() {
        if (this.idleMode) {
            return;
        }
        deleteOldTempFiles();
        Log.rotate();
        Agent.initialize();
        DataPurger.purge();
        this.checkInactivity();
        new Housekeeper().run();
    }

    /**
     * Keyed by the calling thread's name; if that name is already registered the existing entry is
     * kept and the new target ignored.
     */
    final void registerThread(final RestartableTask target) {
        final String name = Thread.currentThread().getName();
        final ThreadEntry currentEntry = this.threadRegistry.get(name);
        if (currentEntry == null) {
            this.threadRegistry.put(name, new ThreadEntry(target));
        }
    }

    // Fixed-width 154-byte status record, space padded and terminated by CR LF.
    private byte[] buildStatusPacket(final String reportId) {
        // Every byte starts as a space before fields are written, so short fields and unused bytes
        // stay as padding.
        final byte[] pds = new byte[154];
        final String defaultValue = "unknown";
        final String startTimeDefault = "unknown";
        final String[] addresses = Formatter.getLocalAddresses(false);
        String localAddress = "unknown";
        // The first local address is resolved to its numeric form; with no address the text
        // unknown stays.
        if (addresses.length > 0) {
            localAddress = Formatter.resolve(addresses[0]).getHostAddress();
        }
        // Masking replaces the address with HiddenIPText after resolution, so the real address
        // never reaches the packet.
        if (Config2.getBoolean("HideIPaddresses")) {
            localAddress = Config2.getString("HiddenIPText", "(masked)");
        }
        final String version = Config2.getString("version", defaultValue);
        String startTime = Config2.getString("startTime", startTimeDefault);
        // One byte chosen by NotifyCommError: one value for yes, another for local, and a third
        // for any other setting, including the default no.
        int notifyCommErrorByte = 68;
        final String notifyOption = Config2.getString("NotifyCommError", "no");
        if (notifyOption.equalsIgnoreCase("yes")) {
            notifyCommErrorByte = 69;
        }
        else if (notifyOption.equalsIgnoreCase("local")) {
            notifyCommErrorByte = 76;
        }
        final StringBuffer sb = new StringBuffer();
        // Keeps characters 2–3, 5–6, 8–9, 11–12, 14–15 and 17–18, dropping the first two and the
        // single separators at 4, 7, 10, 13 and 16, to make the twelve characters for the 12-wide
        // field; a start time shorter than 19 characters, such as the unknown default, throws
        // StringIndexOutOfBoundsException.
        sb.append(startTime.substring(2, 4));
        sb.append(startTime.substring(5, 7));
        sb.append(startTime.substring(8, 10));
        sb.append(startTime.substring(11, 13));
        sb.append(startTime.substring(14, 16));
        sb.append(startTime.substring(17, 19));
        startTime = sb.toString();
        Arrays.fill(pds, (byte)32);
        int index = 0;
        // Field widths are 7, 12, 1, 5, 15, 12, 20, 20, 20 and 30, adding up to 142; if each write
        // advances by its width, the notify byte sits at 142 and bytes up to 151 stay spaces.
        index = Formatter.writeField(reportId, pds, index, 7);
        final String dateAsString = Formatter.formatDate(new Date(), Formatter.FILE_STAMP);
        index = Formatter.writeField(dateAsString, pds, index, 12);
        // Records the byte index of the report-type byte for writeRecord before writing it.
        this.reportOffset = index;
        // A new type is drawn here, replacing the one generateDailyReport picked, and the XML
        // built next for the same site reuses it.
        this.reportType = FileReport.nextReportType();
        pds[index++] = (byte)this.reportType;
        index = Formatter.writeField(version, pds, index, 5);
        index = Formatter.writeField(localAddress, pds, index, 15);
        index = Formatter.writeField(startTime, pds, index, 12);
        index = writeProperty("java.vm.version", pds, index, 20);
        index = writeProperty("os.name", pds, index, 20);
        index = writeProperty("os.version", pds, index, 20);
        index = Formatter.writeField("destination", pds, index, 30);
        pds[index] = (byte)notifyCommErrorByte;
        pds[152] = 13;
        pds[153] = 10;
        return pds;
    }

    /**
     * Writes one element whose text is the escaped value of the named system property, ending with
     * CR LF.
     */
    private static void appendXmlElement(final StringBuilder sb, final String name, final String property) {
        sb.append('<');
        sb.append(name);
        sb.append('>');
        sb.append(Formatter.escape(System.getProperty(property)));
        sb.append("</");
        sb.append(name);
        sb.append(">\r\n");
    }

    /**
     * Builds the XML report for one site: host properties, local interfaces unless masked, time,
     * monitor settings, backup history when a backup service exists, transports, central polling,
     * device list with counts, poll loads, device groups and statistics. It also changes
     * reportOffset, which the caller passes to writeRecord.
     */
    private String buildReportXml(final String reportId) {
        final boolean hideIPaddress = Config2.getBoolean("HideIPaddresses");
        final String hiddenIPaddress = Config2.getString("HiddenIPText", "(masked)");
        final StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" ?>\r\n");
        sb.append("<HTMReport>\r\n");
        sb.append("<Host>\r\n");
        appendXmlElement(sb, "JavaVersion", "java.vm.version");
        appendXmlElement(sb, "OSName", "os.name");
        appendXmlElement(sb, "OSVersion", "os.version");
        appendXmlElement(sb, "OSArchitecture", "os.arch");
        sb.append("</Host>\r\n");
        sb.append("<LocalInterfaces>\r\n");
        sb.append(Formatter.element("HideLocalIP", Boolean.toString(hideIPaddress)));
        if (!hideIPaddress) {
            final String[] addresses = Formatter.getLocalAddresses(false);
            for (final String name : addresses) {
                NetworkInterface ni = null;
                // An interface name that cannot be looked up leaves ni null, and the element text
                // becomes null.
                try {
                    ni = NetworkInterface.getByName(name);
                }
                catch (SocketException ex) {}
                sb.append("<Interface name='");
                sb.append(Formatter.escape(name));
                sb.append("' address='");
                sb.append(Formatter.resolve(name));
                sb.append("'>");
                if (ni == null) {
                    sb.append("null");
                }
                else {
                    sb.append(Formatter.escape(ni.getDisplayName()));
                }
                sb.append("</Interface>\r\n");
            }
        }
        sb.append("</LocalInterfaces>\r\n");
        sb.append("<Time>\r\n");
        // Display name of the default zone in its daylight-saving form, using the long style
        // constant 1.
        sb.append(Formatter.element("Timezone", TimeZone.getDefault().getDisplayName(true, 1)));
        sb.append(Formatter.element("Started", Config2.getString("StartTime", "unknown")));
        sb.append(Formatter.element("Current", Formatter.formatDate(new Date(), Formatter.DATE_TIME)));
        sb.append("</Time>\r\n");
        sb.append("<Monitor>\r\n");
        sb.append(Formatter.element("SiteID", reportId));
        sb.append(Formatter.element("InstanceId", this.getInstanceId()));
        sb.append(Formatter.element("Version", Config2.getString("Version", "unknown")));
        sb.append(Formatter.element("BuildId", Config2.getString("BuildId", "unknown")));
        sb.append(Formatter.element("PollInterval", Integer.toString(Config2.getInt("QueryInterval", 150))));
        sb.append("</Monitor>\r\n");
        // Backups appear only when a backup service exists; a null instance would otherwise fail
        // on getState.
        if (BackupService.instance != null) {
            sb.append("<Backups>\r\n");
            sb.append(Formatter.element("LocalStatus", BackupService.instance.getState().toString()));
            final ListIterator i = BackupHistory.entries.listIterator(0);
            while (i.hasNext()) {
                final BackupEntry entry = (BackupEntry) i.next();
                sb.append("<Backup>\r\n");
                sb.append(Formatter.element("Started", Formatter.formatDate(entry.startedAt, Formatter.DATE_TIME)));
                sb.append(Formatter.element("LastCall", Formatter.formatDate(entry.lastCall, Formatter.DATE_TIME)));
                sb.append(Formatter.element("TakeOver", Formatter.formatDate(entry.takeOver, Formatter.DATE_TIME)));
                sb.append(Formatter.element("Restore", Formatter.formatDate(entry.restore, Formatter.DATE_TIME)));
                sb.append(Formatter.element("SiteId", entry.siteId));
                if (hideIPaddress) {
                    sb.append(Formatter.element("URL", hiddenIPaddress));
                }
                else {
                    sb.append(Formatter.element("URL", entry.url));
                }
                sb.append(Formatter.element("Period", Integer.toString(entry.period)));
                sb.append(Formatter.element("Status", entry.status.toString()));
                sb.append("</Backup>\r\n");
            }
            sb.append("</Backups>\r\n");
        }
        sb.append("<Transports>\r\n");
        // Character offset just before the transports header, which replaces the byte offset set
        // by buildStatusPacket.
        this.reportOffset = sb.length();
        sb.append(FileReport.headerFor(this.reportType));
        sb.append("\r\n");
        // Agents are numbered from 1 to count inclusive.
        for (int j = 1; j <= Agent.count(); ++j) {
            final Agent agent = Agent.get(j);
            sb.append("<Transport index='");
            sb.append(j);
            sb.append("'>\r\n");
            sb.append(Formatter.element("Type", agent.getType()));
            sb.append(Formatter.element("Enabled", agent.isEnabled()));
            sb.append(Formatter.element("Destination", agent.getDestination()));
            sb.append(Formatter.element("Proxy", agent.getProxy()));
            sb.append(Formatter.element("Description", agent.getDescription()));
            sb.append("</Transport>\r\n");
        }
        sb.append("</Transports>\r\n");
        sb.append(Formatter.format("<CentralPolling Enabled='%b'>\r\n", new Object[] { Config2.getBoolean("CentralDumpAcquisition") }));
        for (int j = 1; j <= Agent.count(); ++j) {
            final Agent agent = Agent.get(j);
            // Only agents whose type is exactly HTTPS appear as pollers.
            if (agent.getType().equals("HTTPS")) {
                sb.append(Formatter.format("<Poller target='%s'/>\r\n", new Object[] { agent.getDestination() }));
            }
        }
        sb.append("</CentralPolling>\r\n");
        final Vector<DeviceGroup> groups = new Vector<DeviceGroup>();
        sb.append("<Devices>\r\n");
        sb.append("<DeviceList>\r\n");
        int deviceCount = 0;
        int errorCount = 0;
        int okCount = 0;
        int ignoredCount = 0;
        for (Device dd = Device.firstDevice(); dd != null; dd = dd.next()) {
            ++deviceCount;
            int devFlags = dd.getFlags();
            // The low four flag bits give the state: 1 counts as OK, 4 or 6 as failed, 3 as not
            // monitored; any other value counts only toward Total.
            switch (devFlags & 0xF) {
                case 1: {
                    ++okCount;
                    break;
                }
                case 4:
                case 6: {
                    ++errorCount;
                    break;
                }
                case 3: {
                    ++ignoredCount;
                    break;
                }
            }
            sb.append("<Device Type=\"" + DeviceTypes.forFlags(devFlags).getName());
            if (hideIPaddress) {
                sb.append("\" DeviceIP1=\"" + hiddenIPaddress + "\" DeviceIP2=\"" + hiddenIPaddress);
            }
            else {
                sb.append("\" DeviceIP1=\"" + dd.getAttribute("IP1") + "\" DeviceIP2=\"" + dd.getAttribute("IP2"));
            }
            sb.append("\" Serial=\"" + Formatter.escape(dd.getProperty(3)) + "\" Name=\"" + Formatter.escape(dd.getProperty(0)) + "\" Location=\"" + Formatter.escape(dd.getProperty(1)) + "\" Group=\"" + Formatter.escape(dd.getProperty(2)));
            String localNic1 = "";
            final AddressResolver localAddr1 = dd.getNic(1);
            if (localAddr1 != null) {
                localNic1 = localAddr1.getAddressText();
            }
            if (hideIPaddress) {
                localNic1 = hiddenIPaddress;
            }
            sb.append("\" localNIC1=\"" + localNic1);
            String localNic2 = "";
            final AddressResolver localAddr2 = dd.getNic(2);
            if (localAddr2 != null) {
                localNic2 = localAddr2.getAddressText();
            }
            if (hideIPaddress) {
                localNic2 = hiddenIPaddress;
            }
            sb.append("\" localNIC2=\"" + localNic2);
            String control = null;
            // Bits 28 and 29 select comms error reporting: 0 is Default, 0x10000000 No, 0x20000000
            // Local and 0x30000000 Yes.
            switch (devFlags & 0x30000000) {
                case 0: {
                    control = "Default";
                    break;
                }
                case 268435456: {
                    control = "No";
                    break;
                }
                case 536870912: {
                    control = "Local";
                    break;
                }
                case 805306368: {
                    control = "Yes";
                    break;
                }
                default: {
                    control = "Default";
                    break;
                }
            }
            sb.append("\" commsErrorReporting=\"" + control);
            // Only state 3, the not-monitored state, reports the device as disabled.
            final String enabledText = ((devFlags & 0xF) == 0x3) ? "False" : "True";
            sb.append("\" enabled=\"" + enabledText);
            final String traceText = ((devFlags & 0x1000000) == 0x0) ? "False" : "True";
            sb.append("\" trace=\"" + traceText);
            // For the DF type, only the subtypes 0xFF0 = 192 (0xC0) and 208 (0xD0) report useSSL,
            // taken from bit 0x200000; the software check below uses subtype 0x100 and bit
            // 0x100000.
            if ((devFlags & 0xF000) == DeviceTypes.DF) {
                final int v = devFlags & 0xFF0;
                if (v == 192 || v == 208) {
                    final String useSsl = ((devFlags & 0x200000) != 0x0) ? "True" : "False";
                    sb.append("\" useSSL=\"" + useSsl);
                }
            }
            if ((devFlags & 0xF000) == DeviceTypes.SOFTWARE && (devFlags & 0xFF0) == 0x100) {
                final String useSsl = ((devFlags & 0x100000) != 0x0) ? "True" : "False";
                sb.append("\" useSSL=\"" + useSsl);
            }
            // Type and subtype together equal 0x2010 to report softSerial from bit 0x80000.
            if ((devFlags & 0xFFF0) == 0x2010) {
                final String softSer = ((devFlags & 0x80000) != 0x0) ? "True" : "False";
                sb.append("\" softSerial=\"" + softSer);
            }
            sb.append("\" dumpAcquisition=\"" + dd.getDumpAcquisition());
            sb.append("\"/>\r\n");
            // Collect monitored devices of this site into their named groups
            if ((dd.getFlags() & 0xF) != 0x3 && reportId.equals(dd.getProperty(4))) {
                final String groupName = dd.getProperty(2);
                // Empty or null group names are left out; groups are found by linear search
                // ignoring case, so the first spelling seen names the group.
                if (groupName != null && groupName.length() > 0) {
                    DeviceGroup dg = null;
                    boolean found = false;
                    int k = 0;
                    while (!found && k < groups.size()) {
                        dg = groups.elementAt(k);
                        found = groupName.equalsIgnoreCase(dg.name);
                        ++k;
                    }
                    if (!found) {
                        dg = new DeviceGroup(this, groupName);
                        groups.add(dg);
                    }
                    dg.devices.add(dd);
                }
            }
        }
        sb.append("</DeviceList>\r\n");
        sb.append(Formatter.element("Total", Integer.toString(deviceCount)));
        sb.append(Formatter.element("Failed", Integer.toString(errorCount)));
        sb.append(Formatter.element("OK", Integer.toString(okCount)));
        sb.append(Formatter.element("NotMonitored", Integer.toString(ignoredCount)));
        // Poll loads are reported only when polling threads were started, which idle mode skips.
        if (!this.idleMode) {
            appendPollControl(sb, PollGroup.DF, "DF");
            appendPollControl(sb, PollGroup.SNMP, "SNMP");
            appendPollControl(sb, PollGroup.SOFTWARE, "Software");
        }
        sb.append("<Groups>\r\n");
        for (final DeviceGroup group : groups) {
            sb.append("<Group>");
            sb.append(Formatter.element("Name", group.name));
            for (final Device d : group.devices) {
                sb.append("<Device>");
                sb.append(Formatter.element("Name", Formatter.orBlank(d.getProperty(0))));
                sb.append(Formatter.element("Location", Formatter.orBlank(d.getProperty(1))));
                sb.append(Formatter.element("Type", Formatter.orBlank(d.getProperty(-30))));
                sb.append(Formatter.element("Model", Formatter.orBlank(d.getProperty(-31))));
                sb.append(Formatter.element("Serial", Formatter.orBlank(d.getProperty(3))));
                if (hideIPaddress) {
                    sb.append(Formatter.element("IP1", hiddenIPaddress));
                }
                else {
                    sb.append(Formatter.element("IP1", d.getAttribute("ip1")));
                }
                sb.append("</Device>");
            }
            sb.append("</Group>");
        }
        sb.append("</Groups>\r\n");
        sb.append("</Devices>\r\n");
        sb.append(Statistics.instance.toXml());
        sb.append("</HTMReport>\r\n");
        return sb.toString();
    }

    /**
     * Writes one PollControl element with the group's current load, its maximum and the time of
     * that maximum.
     */
    private static void appendPollControl(final StringBuilder sb, final PollGroup pg, final String group) {
        sb.append("<PollControl group='");
        sb.append(group);
        sb.append("'>\r\n");
        final PollLoad load = pg.getLoad();
        sb.append(Formatter.element("CurrentLoad", Integer.toString(load.getCurrent())));
        sb.append(Formatter.element("MaxLoad", Integer.toString(load.getMax())));
        sb.append(Formatter.element("MaxTime", Formatter.formatDate(load.getMaxTime(), Formatter.TIME_ONLY)));
        sb.append("</PollControl>\r\n");
    }

    /**
     * Writes the named system property into the packet at index and returns the index writeField
     * gives back.
     */
    private static int writeProperty(final String name, final byte[] pds, final int index, final int length) {
        return Formatter.writeField(System.getProperty(name), pds, index, 20);
    }

    /**
     * Used by the showstorage mode: walks the device list from the first device and resets each
     * one.
     */
    private static void resetAllDevices() {
        Device dd = Device.firstDevice();
        while (dd != null) {
            dd.reset();
            dd = dd.next();
        }
    }

    /**
     * Changes the zone for the whole JVM and then calls Formatter.resetTimeZone so later formatted
     * times use the new default.
     */
    static void setTimeZone(final String name) {
        final TimeZone tz = TimeZone.getTimeZone(name);
        TimeZone.setDefault(tz);
        Formatter.resetTimeZone();
        Log.log(12131, "Set TimeZone: " + name);
    }

    /**
     * Starts the worker services in a fixed order; in idle mode polling, the backup service and
     * the sweeper are left out.
     */
    private void startOtherThreads() {
        Log.log(122, "Starting other threads");
        HtmlEncoder.startWorkers();
        FileReport.startService();
        Agent.startAll();
        Scheduler.start();
        Collector.start();
        if (!this.idleMode) {
            PollGroup.startPolling();
            BackupService.instance.start();
            Sweeper.start();
        }
        Notifier.start();
    }

    /**
     * Starts shutdown, then waits up to 30 seconds, checking every 100 ms and flushing the log,
     * until only threads named HA or HT are registered; the completion message is logged even when
     * the wait times out.
     */
    final void shutdown() {
        this.beginShutdown();
        final long t0 = new Date().getTime();
        while (new Date().getTime() - t0 < 30000L) {
            Log.flush();
            if (this.onlyAllowedThreadsLeft()) {
                break;
            }
            Formatter.pause(100);
        }
        Log.log(12100, "Shutdown completed successfully");
    }

    final void beginShutdown() {
        // The start time is stored before the flag is set, because the monitor loop reads
        // shutdownStarted as soon as it sees shuttingDown.
        this.shutdownStarted = new Date();
        HitDFmon.shuttingDown = true;
        // Only the thread registered under the name CHA is stopped here; other registered threads
        // are expected to unregister themselves.
        final ThreadEntry ent = this.threadRegistry.get("CHA");
        if (ent != null) {
            ent.stop();
        }
        Sweeper.stop();
        Notifier.stop();
    }

    final long timeUntilDailyReport() {
        // Zero or negative means the scheduled report is due.
        return this.dailyCalendar.getTimeInMillis() - new Date().getTime();
    }

    /**
     * Reads DailyCall (default 570) and sets the next report time. With no previous report it
     * picks today or tomorrow from the current time; otherwise tomorrow if the last report was
     * today, else today. Synchronized because both the loop and the report paths call it.
     */
    private synchronized void updateDailyReportTime() {
        this.dailyCallMinutes = Config2.getInt("DailyCall", 570);
        final int hr = this.dailyCallMinutes / 60;
        final int min = this.dailyCallMinutes % 60;
        final Date lastDailyReport = ReportStore.getLastDailyReport();
        String logMsg = Formatter.format("UpdateDailyEvent H:%d M:%d Previous-%s", hr, min, Formatter.formatDate(lastDailyReport, Formatter.DATE_TIME));
        Log.log(12401, logMsg);
        // A stored date of 0 means no report has ever run.
        if (lastDailyReport.getTime() == 0L) {
            this.dailyCalendar = new GregorianCalendar();
            final int minutesNow = this.dailyCalendar.get(11) * 60 + this.dailyCalendar.get(12);
            // With DailyCall 570 and a current time of 10:00 (600 minutes), 570 < 600 moves the
            // date to tomorrow at 09:30; at exactly 09:30 the time stays today and is due at once.
            if (this.dailyCallMinutes < minutesNow) {
                this.dailyCalendar.add(5, 1);
            }
            this.dailyCalendar.set(11, hr);
            this.dailyCalendar.set(12, min);
            // Seconds are zeroed; milliseconds keep whatever the new calendar held.
            this.dailyCalendar.set(13, 0);
        }
        else {
            final GregorianCalendar lastDay = new GregorianCalendar();
            final int todayOfYear = lastDay.get(6);
            lastDay.setTime(lastDailyReport);
            // Days are compared by day of year only: a report already made today moves the next
            // one to tomorrow at the daily time.
            if (todayOfYear == lastDay.get(6)) {
                this.dailyCalendar.set(6, todayOfYear + 1);
            }
            else {
                // A last report on another day keeps today, so if 09:30 has already passed, for
                // example at 11:00, the report is due on the next check.
                this.dailyCalendar.set(6, todayOfYear);
            }
            this.dailyCalendar.set(11, hr);
            this.dailyCalendar.set(12, min);
            this.dailyCalendar.set(13, 0);
        }
        // Lenient mode lets a day of year past the year's last day roll into the next year when
        // the time is computed.
        this.dailyCalendar.setLenient(true);
    }

    /**
     * Needs at least one agent and a configured SiteId. It walks a queue of devices to collect
     * their site ids, then sends a binary and an XML report for each site, plus a service zip when
     * enabled. An interruption becomes AbortException, which leaves before Agent.endReport; other
     * failures are logged.
     */
    private void generateDailyReport(final String why) {
        if (Agent.count() <= 0) {
            return;
        }
        final String defaultSiteId = Config2.getString("SiteId", "NOT_SET");
        if (defaultSiteId.equals("NOT_SET")) {
            Log.log(12232, "Daily Report not generated: No SiteId defined");
            return;
        }
        final List<String> sites = new LinkedList<String>();
        // The default site goes in first, so at least one site is always reported.
        sites.add(defaultSiteId);
        this.reportType = FileReport.nextReportType();
        Agent.beginReport();
        try {
            int deviceCount = 0;
            final List<DeviceReportTask> items = new LinkedList<DeviceReportTask>();
            Device dev = Device.firstDevice();
            while (dev != null) {
                // Each device is wrapped in a task that tracks its attempt count and last attempt
                // time for the retry rules below.
                items.add(new DeviceReportTask(dev));
                dev = dev.next();
            }
            while (!items.isEmpty()) {
                final DeviceReportTask task = items.remove(0);
                final Device device = task.device;
                try {
                    final int flags = device.getFlags();
                    // States 3 and 0 are not reported and are dropped from the queue.
                    if ((flags & 0xF) == 0x3 || (flags & 0xF) == 0x0) {
                        Log.log(12116, "Device: " + device.getProperty(-2) + " [ x" + Formatter.toHex(device.getTypeCode(), 8) + "] Not Reported");
                        continue;
                    }
                    // The count is checked before it increments, so a device gets at most 16
                    // attempts before it is dropped.
                    if (task.attempts > 15) {
                        Log.log(12518, "Device Locked from Report: " + device.toString());
                        continue;
                    }
                    // keep at least 30 seconds between attempts on the same device
                    final Date attemptTime = new Date();
                    // An attempt 12 seconds after the last one on the same device pauses the
                    // thread 18 seconds.
                    final long elapsed = attemptTime.getTime() - task.lastAttempt.getTime();
                    if (elapsed < 30000L) {
                        Log.log(118, "Periodic Report Delayed for " + task.device.toString());
                        Formatter.pause((int)(30000L - elapsed));
                    }
                    task.lastAttempt = attemptTime;
                    task.attempts++;
                    Log.log(12102, "Producing Daily Report for: " + device.getProperty(-2));
                    device.reportTag = why;
                    // A busy device goes back to the end of the queue; the lock is held only long
                    // enough to read the site id.
                    if (!device.tryLock('P')) {
                        items.add(task);
                        Log.log(12118, "Device Busy - Requeued");
                        continue;
                    }
                    final String siteId = device.getProperty(4);
                    device.unlock();
                    boolean found = false;
                    for (final String soFar : sites) {
                        // A null site id throws here, and the catch below logs it as a failed
                        // device report.
                        if (siteId.equalsIgnoreCase(soFar)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        sites.add(siteId);
                    }
                    ++deviceCount;
                }
                catch (Exception x) {
                    final String exceptionName = x.getClass().getName();
                    // Exact class names are compared, so subclasses of these interruption types
                    // are logged instead of aborting.
                    if ("java.io.InterruptedIOException".equals(exceptionName) || "java.lang.InterruptedException".equals(exceptionName)) {
                        throw new AbortException(true);
                    }
                    Log.log(12612, x, "DEVICE REPORT FAILED " + x);
                    continue;
                }
            }
            // Reports go out only when at least one device was counted, unless InactiveTransport
            // is yes.
            if (deviceCount > 0 || "yes".equalsIgnoreCase(Config2.getString("InactiveTransport", "no"))) {
                for (final String individualSite : sites) {
                    final String sub = Formatter.format("" + "htdf_cfg" + ".%s_%s_<timestamp>_<unique>", individualSite, this.getInstanceId());
                    final FileReport webcgi_report = new FileReport(null, sub, 'P');
                    webcgi_report.setField(22, "HTM Periodic(binary)");
                    webcgi_report.setCompressed(true);
                    webcgi_report.setField(12, individualSite);
                    webcgi_report.setField(8, this.getInstanceId());
                    webcgi_report.setField(7, individualSite);
                    // buildStatusPacket must run before writeRecord, since it sets the
                    // reportOffset and reportType that writeRecord uses.
                    final byte[] pds = this.buildStatusPacket(individualSite);
                    webcgi_report.write(pds);
                    webcgi_report.writeRecord(this.reportOffset, this.reportType, 0);
                    webcgi_report.send();
                    final FileReport win32_report = new FileReport(null, Formatter.format("%s_%s_<timestamp>_<unique>_htdf_cfg.xml", individualSite, this.getInstanceId()), 'P');
                    win32_report.setField(22, "HTM Periodic(XML)");
                    win32_report.setCompressed(true);
                    win32_report.setField(12, individualSite);
                    win32_report.setField(8, this.getInstanceId());
                    win32_report.setField(7, individualSite);
                    // Building the XML replaces reportOffset with a character offset into the XML,
                    // while reportType stays as the packet builder left it.
                    final String utf16xml = this.buildReportXml(individualSite);
                    win32_report.setContent(utf16xml);
                    win32_report.writeRecord(this.reportOffset, this.reportType, 0);
                    win32_report.send();
                }
            }
            // Set only from DailyLogReport during the loop's configuration refresh.
            if (this.dailyLogReport) {
                final ServiceZip sz = new ServiceZip(new StringBuffer());
                sz.writeZip();
                final String compress = Formatter.format("HTMService_%s_<timestamp>_<unique>.zip", new Object[] { defaultSiteId });
                final FileReport serviceReport = new FileReport(null, compress, 'D');
                serviceReport.setField(22, "HTM ServiceZip");
                serviceReport.setCompressed(true);
                serviceReport.setField(8, this.getInstanceId());
                serviceReport.setField(12, defaultSiteId);
                serviceReport.setField(7, defaultSiteId);
                serviceReport.write(ServiceZip.getZipBytes());
                serviceReport.send();
            }
            else {
                Log.log(12133, "Daily Log Report Inhibited");
            }
        }
        catch (Exception x2) {
            final String exceptionName2 = x2.getClass().getName();
            if ("java.io.InterruptedIOException".equals(exceptionName2) || "java.lang.InterruptedException".equals(exceptionName2)) {
                throw new AbortException(true);
            }
            Log.log(12613, "FAILED TO CREATE DAILY REPORT - " + x2);
        }
        // Runs after a normal finish and after logged failures, but not when AbortException is
        // thrown.
        Agent.endReport();
    }
}
