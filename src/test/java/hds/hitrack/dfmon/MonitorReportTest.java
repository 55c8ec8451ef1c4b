/*
 * Runs the daily report and polling inside the JVM, with a CSV of devices imported into a fresh
 * ReportStore through setUp. The daily test registers an in-memory transport in Agent.kinds so the
 * report files can be unzipped and read. The polling test replaces PollGroup.DF's poller factory
 * with one that records each polled device. tearDown removes both replacements and closes the
 * store, because they are static state shared with later tests.
 */
package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitor's parts in this JVM: the daily report through a transport, and polling.
 */
class MonitorReportTest {
    @TempDir
    Path dir;

    /** A transport that keeps what it is sent. */
    static final class MemoryAgent extends Agent {
        /**
         * names[i] and files[i] belong to the same accepted report.
         */
        final List<String> names = new ArrayList<>();
        final List<byte[]> files = new ArrayList<>();
        /**
         * When false, send records nothing and returns false, so the report stays pending.
         */
        boolean accept = true;

        @Override
        boolean connect() {
            return true;
        }

        @Override
        void disconnect() {
        }

        @Override
        String getDescription() {
            return "memory";
        }

        @Override
        String getHost() {
            return "memory";
        }

        @Override
        String getProtocolName() {
            return "MEMORY";
        }

        @Override
        boolean send(FileReport report) {
            // Field 4 holds the report's file name and field 6 the path of its data; a read
            // failure counts as not sent.
            try {
                if (accept) {
                    names.add(report.get(4));
                    files.add(Files.readAllBytes(Path.of(report.get(6))));
                }
                return accept;
            }
            catch (Exception x) {
                return false;
            }
        }
    }

    private void setUp(String config, String... rows) throws Exception {
        Files.writeString(dir.resolve("t.config"), config);
        Config2.dir = dir.toFile();
        Config2.setConfigFile("t.config");
        Config2.initialize();
        DeviceTypes.init();
        ReportStore.init(true);
        // Each argument becomes one CSV row, imported by its bare file name from the config
        // directory.
        Files.write(dir.resolve("in.csv"), List.of(rows));
        new DeviceCsv().importFile("in.csv");
    }

    @AfterEach
    void tearDown() {
        Agent.kinds.remove("MemoryHost");
        PollGroup.DF.pollers = null;
        ReportStore.close();
        Log.flush();
    }

    /**
     * Returns only the first entry's bytes; HttpsAgentTest uses this too.
     */
    static byte[] unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            in.getNextEntry();
            return in.readAllBytes();
        }
    }

    @Test
    void dailyReportIsWrittenForEachSiteAndHandedToTheTransports() throws Exception {
        // The third row's device is not monitored, which shows up as NotMonitored 1 of Total 3;
        // MemoryHost is also the key under which the memory agent is registered below.
        setUp("SiteId = S1\nInstanceId = I1\nMemoryHost = on\nRetryInterval = 0\nVersion = 2.0\n",
                "a1,lab,G1,SN1,S1,Storage,127.0.0.1,,,True,Default,False,True,False,,,,",
                "s1,lab,G2,SN2,S2,Switch,127.0.0.1:1161,,,True,Yes,False,False,True,,,,",
                "off,lab,G2,SN3,S3,Switch,127.0.0.1,,,False,Yes,False,False,False,,,,");
        MemoryAgent agent = new MemoryAgent();
        agent.callHomeEnabled = true;
        // The factory returns this same instance, so the test can read what the transport was
        // sent.
        Agent.kinds.put("MemoryHost", () -> agent);
        Agent.initialize();
        FileReport.startService();
        Statistics.init();
        Method report = HitDFmon.class.getDeclaredMethod("generateDailyReport", String.class);
        report.setAccessible(true);
        // generateDailyReport is private and is reached by reflection.
        report.invoke(HitDFmon.instance, "User Request");

        // Four files reach the transport: the first is the S1 status archive and the fourth is the
        // S2 XML.
        assertEquals(4, agent.names.size(), agent.names.toString());
        assertTrue(agent.names.get(0).matches("htdf_cfg\\.S1_I1_\\d{12}_\\d+\\.zip"), agent.names.get(0));
        assertTrue(agent.names.get(3).matches("S2_I1_\\d{12}_\\d+_htdf_cfg\\.xml\\.zip"), agent.names.get(3));
        byte[] status = unzip(agent.files.get(0));
        // The status record has a fixed width: the site ID padded to seven characters at offset 0,
        // and the config's Version at offset 20.
        assertEquals(154, status.length);
        assertEquals("S1     ", new String(status, 0, 7, StandardCharsets.US_ASCII));
        assertEquals("2.0", new String(status, 20, 3, StandardCharsets.US_ASCII));
        String xml = new String(unzip(agent.files.get(1)), StandardCharsets.UTF_16);
        // The XML is UTF-16, and its declaration ends in CRLF.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" ?>\r\n<HTMReport>"), xml);
        for (String part : new String[] { "<SiteID>S1</SiteID>", "<Type>MEMORY</Type>", "<Total>3</Total>", "<NotMonitored>1</NotMonitored>",
                "Name=\"a1\" Location=\"lab\" Group=\"G1\"", "useSSL=\"True\"", "softSerial=\"True\"", "<Group><Name>G1</Name>" }) {
            assertTrue(xml.contains(part), part + " in " + xml);
        }
        // Every device must be lockable again, showing the report released the locks it took;
        // these tryLock calls take the locks themselves.
        for (Device d = Device.firstDevice(); d != null; d = d.next()) {
            assertTrue(d.tryLock('S'), "left locked: " + d);
        }
        // Accepted sends leave nothing in the outbox.
        assertEquals(0, dir.resolve(FileReport.OUTBOX).toFile().list().length);

        // a report that no transport takes waits in the outbox until a later flush sends it
        agent.accept = false;
        // Releases the locks the check above took on the first two devices before the second
        // report runs.
        Device.firstDevice().unlock();
        Device.firstDevice().next().unlock();
        int before = FileReport.pendingCount();
        report.invoke(HitDFmon.instance, "User Request");
        // Every transport refuses, so all four new files stay pending.
        assertEquals(before + 4, FileReport.pendingCount());
        agent.accept = true;
        // With accept back on, flushAll sends the four held files, which brings the total to
        // eight.
        FileReport.flushAll();
        assertEquals(0, FileReport.pendingCount());
        assertEquals(8, agent.names.size());
        assertTrue(Agent.isSyncDue());
    }

    @Test
    void pollGroupPollsEachMonitoredDeviceOfItsFamilyEveryQueryInterval() throws Exception {
        // Only a1 is a monitored Storage device: a2 is not monitored, and s1 is a Switch.
        setUp("QueryInterval = 1\n",
                "a1,lab,G1,SN1,S1,Storage,127.0.0.1,,,True,Default,False,False,False,,,,",
                "a2,lab,G1,SN2,S1,Storage,127.0.0.1,,,False,Default,False,False,False,,,,",
                "s1,lab,G2,SN3,S1,Switch,127.0.0.1,,,True,Default,False,False,False,,,,");
        List<String> polled = new ArrayList<>();
        CountDownLatch twice = new CountDownLatch(2);
        PollGroup.DF.pollers = id -> new Poller(id) {
            @Override
            public void poll(Device device) {
                synchronized (polled) {
                    polled.add(device.getProperty(0));
                }
                // reportStatus runs on every poll, but the assertion requires it to return true
                // only on the first.
                assertTrue(reportStatus(1, "OK", null) || polled.size() > 1);
                twice.countDown();
            }
        };
        PollGroup.startPolling();
        assertTrue(twice.await(10, TimeUnit.SECONDS));
        PollGroup.DF.pollers = null;
        synchronized (polled) {
            // The first two polls, and every later one, are of a1.
            assertEquals(List.of("a1", "a1"), polled.subList(0, 2));
            assertTrue(polled.stream().allMatch("a1"::equals), polled.toString());
        }
        // With the single polled device, the maximum of the group's load is one.
        assertEquals(1, PollGroup.DF.getLoad().getMax());
    }
}
