package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import teltetix.FtpTestServer;

/**
 * Runs the program as README starts it, in a child JVM (it ends with System.exit), in a folder
 * holding the sample configuration.
 */
class HitDFmonModesTest {
    private static final String CSV = DeviceCsv.HEADER + "\n"
            + "arr1,lab,G1,SN1,S1,Storage,127.0.0.1,,,True,Default,False,True,False,,,,\n"
            + "sw1,lab,G2,SN2,S2,Switch,127.0.0.1:1161,,public-ro,True,Yes,False,False,True,,-any-,,\n";

    @TempDir
    Path dir;

    private void config(String extra) throws IOException {
        Files.writeString(dir.resolve("HitDFmon.config"), Files.readString(Paths.get("src/main/config/HitDFmon.config")) + extra);
    }

    private Process start(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "hds.hitrack.dfmon.HitDFmon"));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectOutput(dir.resolve("out.txt").toFile())
                .redirectError(dir.resolve("err.txt").toFile()).start();
    }

    private int run(String... args) throws Exception {
        Process p = start(args);
        try {
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "still running");
            return p.exitValue();
        }
        finally {
            p.destroyForcibly();
        }
    }

    private String out() throws IOException {
        return Files.readString(dir.resolve("out.txt")) + Files.readString(dir.resolve("err.txt"));
    }

    private void deleteLogs() {
        for (File f : dir.toFile().listFiles((d, n) -> n.startsWith("HiTrack"))) {
            assertTrue(f.delete());
        }
    }

    private String log() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (File f : dir.toFile().listFiles((d, n) -> n.startsWith("HiTrack"))) {
            sb.append(Files.readString(f.toPath()));
        }
        return sb.toString();
    }

    /** Waits until the log holds every text, then ends the program with a shutdown signal. */
    private void awaitThenStop(Process p, String... texts) throws Exception {
        try {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            while (true) {
                boolean all = true;
                for (String t : texts) {
                    all &= log().contains(t);
                }
                if (all) {
                    break;
                }
                if (System.nanoTime() > end || !p.isAlive()) {
                    fail("log lacks " + String.join(", ", texts) + ":\n" + log() + out());
                }
                p.waitFor(100, TimeUnit.MILLISECONDS);
            }
            p.destroy();
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "no stop on the signal");
        }
        finally {
            p.destroyForcibly();
        }
        assertTrue(log().contains("Shutdown completed successfully"), log());
    }

    @Test
    void usageAndTimeZoneNames() throws Exception {
        config("");
        assertEquals(0, run("?"));
        assertTrue(out().startsWith("Hi-Track DF Monitor 1.0"), out());
        assertEquals(0, run("listtz"));
        assertTrue(out().contains("\nEurope/Berlin\n"), out());
    }

    @Test
    void devicesAreImportedResetAndExported() throws Exception {
        config("");
        Files.writeString(dir.resolve("in.csv"), CSV + "bad,lab,G1,SN3,S1,Storage,,,,True,Default,False,False,False,,,,\n");
        assertEquals(0, run("import", "in.csv"));
        assertTrue(log().contains("in.csv LINE 4 REJECTED - NO IP1 ADDRESS"), log());
        assertEquals(0, run("showstorage"));
        assertEquals(0, run("export", "out.csv", "HitDFmon.config"));
        assertEquals(CSV.replace("\n", "\r\n"), Files.readString(dir.resolve("out.csv")));

        assertEquals(1, run("export"));
        assertTrue(out().contains("Fatal Error"), out());
        assertTrue(log().contains("COMMA-DELIMITED-FILE MUST BE SPECIFIED"), log());
    }

    @Test
    void monitorReportsWhenDueAnswersServiceRequestsAndStopsOnSignal() throws Exception {
        try (FtpTestServer ftp = new FtpTestServer(Files.createDirectory(dir.resolve("ftp")), false, false)) {
            config("QueryInterval = 1\nDailyCall = 0\nCallHomeEnabled = yes\nftpPort = " + ftp.port + "\n");
            Files.writeString(dir.resolve(ReportStore.STATE), "LastDailyReport=" + (System.currentTimeMillis() - 86400000L) + "\n");
            Files.writeString(dir.resolve("in.csv"), CSV);
            assertEquals(0, run("import", "in.csv"));
            Files.writeString(dir.resolve("ServiceZip.Request"), "");
            awaitThenStop(start(), "Starting Daily Report", "Daily Report Complete", "Service request answered");
        }
        String log = log();
        // Without a license the Ftp component refuses to run, and the reports wait for a retry.
        assertTrue(log.contains("FTP 127.0.0.1: CONNECT FAIL - java.lang.RuntimeException") && log.contains("teltetix.Ftp bean"), log);
        assertTrue(log.contains("kept for a retry"), log);
        assertTrue(log.contains("No poller for group DF") && log.contains("Polling started for group SNMP"), log);
        assertFalse(Files.exists(dir.resolve("ServiceZip.Request")));
        assertTrue(Files.size(dir.resolve(ServiceZip.ZIP)) > 0);
        assertTrue(Files.readString(dir.resolve(ReportStore.DEVICES)).contains("sw1,lab,G2"));
    }

    @Test
    void monitorPollsSnmpDevicesWhoseComponentRefusesWithoutLicense() throws Exception {
        SnmpPollTest.Agent agent = new SnmpPollTest.Agent();
        try {
            config("QueryInterval = 1\nSecurity.v3 = 4,user1,authpass1,2,2,privpass1\n");
            String at = ",SITE01,Switch,127.0.0.1:" + agent.port + ",,";
            Files.writeString(dir.resolve("in.csv"), DeviceCsv.HEADER + "\nsw1,lab,G1,SN1" + at + "public-ro,True,Default,False,False,False,,127.0.0.1,,\n"
                    + "sw2,lab,G1,SN2" + at + "v3,True,Default,False,False,False,,127.0.0.1,,\n");
            assertEquals(0, run("import", "in.csv"));
            awaitThenStop(start(), "Polling started for group SNMP", "THREAD FAILURE: SnmpPoll");
        }
        finally {
            agent.snmp.close();
        }
        String log = log();
        assertTrue(log.contains("UNABLE TO START SNMP SERVICE: java.lang.RuntimeException") && log.contains("telbeno.Snmpmgr"), log);
        assertEquals(0, agent.requests);
    }

    @Test
    void idleRunsWithoutPollingOrStartupTasks() throws Exception {
        config("TimeZoneName = Asia/Tokyo\n");
        Files.move(dir.resolve("HitDFmon.config"), dir.resolve("idle.config"));
        awaitThenStop(start("idle", "idle.config"), "Set TimeZone: Asia/Tokyo", "IP Version");
        assertFalse(log().contains("Failed to reset StartTime"), log());
        assertFalse(log().contains("No poller for group"), log());
        assertFalse(log().contains("Backup service"), log());
    }

    @Test
    void resetpassResetsThePasswordThenMonitors() throws Exception {
        config("");
        Files.writeString(dir.resolve(ReportStore.STATE), "Password=secret\n");
        awaitThenStop(start("resetpass"), "PASSWORD RESET", "Configuration Complete");
        assertFalse(Files.readString(dir.resolve(ReportStore.STATE)).contains("Password"));
    }

    @Test
    void inactivityTimeoutEndsTheMonitor() throws Exception {
        config("InactiveSleep = 1\n");
        Files.writeString(dir.resolve(ReportStore.STATE), "Created=0\n");
        assertEquals(1, run());
        assertTrue(log().contains("INACTIVITY TIMEOUT AFTER 30 DAYS"), log());
        assertTrue(out().contains("Fatal Error"), out());
    }

    @Test
    void lastActivityIsReadAndWrittenInOneZone() throws Exception {
        config("TimeZoneName = Pacific/Kiritimati\n");
        Files.writeString(dir.resolve("in.csv"), DeviceCsv.HEADER + "\narr1,lab,G1,SN1,S1,Storage,127.0.0.1,,,True,Default,False,False,False,,,,2024-01-02 10:00:00\n");
        assertEquals(0, run("import", "in.csv"));
        awaitThenStop(start("idle"), "Set TimeZone: Pacific/Kiritimati", "IP Version");
        assertTrue(Files.readString(dir.resolve(ReportStore.DEVICES)).contains(",2024-01-02 10:00:00\r\n"), Files.readString(dir.resolve(ReportStore.DEVICES)));
    }

    @Test
    void aMissingConfigFileLeavesTheDefaults() throws Exception {
        config("TimeZoneName = Asia/Tokyo\n");
        awaitThenStop(start("idle", "nosuch.config"), "CONFIGURATION FILE nosuch.config NOT FOUND", "IP Version");
        assertFalse(log().contains("Set TimeZone"), log());
    }

    @Test
    void aDisabledDeviceStaysDisabledAcrossARestartUntilShowstorage() throws Exception {
        config("");
        Files.writeString(dir.resolve("in.csv"), DeviceCsv.HEADER + "\noff,lab,G1,SN1,S1,Switch,127.0.0.1:1161,,,True,Default,False,False,False,,,,\n"
                + "sw2,lab,G1,SN2,S1,Switch,127.0.0.1:1161,,public-ro,True,Default,False,False,False,,127.0.0.1,,\n");
        assertEquals(0, run("import", "in.csv"));
        awaitThenStop(start(), "disabled: No Security Id", "THREAD FAILURE: SnmpPoll");
        deleteLogs();
        // sw2 is polled after the device before it in the store, so that one was passed over
        awaitThenStop(start(), "THREAD FAILURE: SnmpPoll");
        assertFalse(log().contains("disabled: No Security Id"), log());
        assertEquals(0, run("showstorage"));
        deleteLogs();
        awaitThenStop(start(), "disabled: No Security Id");
    }

    @Test
    void aPollerThreadThatDiesIsStartedAgainByTheMainLoopCheck() throws Exception {
        config("QueryInterval = 1\n");
        Files.writeString(dir.resolve("in.csv"), CSV.substring(0, CSV.indexOf("sw1")));
        Config2.dir = dir.toFile();
        Config2.setConfigFile("HitDFmon.config");
        Config2.initialize();
        DeviceTypes.init();
        ReportStore.init(true);
        new DeviceCsv().importFile("in.csv");
        BlockingQueue<Thread> polls = new LinkedBlockingQueue<>();
        PollGroup.DF.pollers = id -> new Poller(id) {
            private int polled;

            @Override
            public void poll(Device device) {
                polls.add(Thread.currentThread());
                if (++polled == 1) {
                    throw new Error("the poller thread dies");
                }
            }
        };
        try {
            PollGroup.startPolling();
            Thread first = polls.poll(10, TimeUnit.SECONDS);
            first.join(10000);
            assertFalse(first.isAlive());
            Method check = HitDFmon.class.getDeclaredMethod("checkRegisteredThreads");
            check.setAccessible(true);
            check.invoke(HitDFmon.instance);
            Thread second = polls.poll(10, TimeUnit.SECONDS);
            assertNotSame(first, second);
            assertEquals("PGDF", second.getName());
            PollGroup.DF.pollers = null;
            second.join(10000);
            assertNull(HitDFmon.instance.getRegisteredThread("PGDF"));
        }
        finally {
            PollGroup.DF.pollers = null;
            ReportStore.close();
            Log.flush();
        }
    }
}
