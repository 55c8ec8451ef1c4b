package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitorBaseTest {
    @TempDir
    Path dir;

    @AfterEach
    void flushLog() {
        Log.flush();
    }

    private void useConfig(String text) throws Exception {
        Files.writeString(dir.resolve("t.config"), text);
        Config2.dir = dir.toFile();
        Config2.setConfigFile("t.config");
        Config2.initialize();
    }

    @Test
    void configIsReadCaseInsensitivelyWithDefaultsAndRequiredKey() throws Exception {
        useConfig("# comment\nVersion = 2.5\nftpSslId = FTPS\nQueryInterval = x\nDebugMask = 6\nLicense2 = abc\nftpAccount =\n");
        assertEquals("2.5", Config2.getString("version", "(unknown)"));
        assertEquals("FTPS", Config2.getValue("FtpSslId"));
        assertEquals("", Config2.getValue("ftpAccount"));
        assertEquals(150, Config2.getInt("QueryInterval", 150));
        assertEquals(570, Config2.getInt("DailyCall", 570));
        assertEquals("NOT_SET", Config2.getSetting("ftpLocalInterface"));
        assertEquals("abc", Config2.getLicense(2));
        assertTrue(Config2.isDebug(2) && Config2.isEventLevel(4));
        assertFalse(Config2.isLogEnabled(1024));
        ConfigException missing = assertThrows(ConfigException.class, () -> Config2.getValue("ftpHost"));
        assertTrue(missing.getMessage().contains("ftpHost"));
        assertThrows(ConfigException.class, () -> Config2.getIntSetting("QueryInterval"));
        String start = Config2.getString("startTime", "unknown");
        assertEquals(19, start.length());

        // a changed file is reread; the start time set by the program stays
        Date checked = new Date();
        assertFalse(Config2.isDue(checked));
        Files.writeString(dir.resolve("t.config"), "version = 3.0\n");
        dir.resolve("t.config").toFile().setLastModified(checked.getTime() + 2000);
        assertTrue(Config2.isDue(checked));
        assertEquals("3.0", Config2.getString("Version", "?"));
        assertEquals(start, Config2.getString("StartTime", "unknown"));
    }

    @Test
    void devicesAreImportedIntoTheStoreAndExportedBack() throws Exception {
        useConfig("SiteId = S1\n");
        DeviceTypes.init();
        List<String> good = List.of(
                DeviceCsv.HEADER,
                "arr1,\"lab, room 2\",G1,SN1,S1,Storage,127.0.0.1,127.0.0.2,sec1,True,Yes,True,True,False,auto,-any-,,",
                "sw1,lab,G1,SN2,S2,Switch,127.0.0.1:1161,,public-ro,False,Local,False,False,True,,lo,,2020-01-02 03:04:05",
                "app1,,,SN3,S1,Software,[::1]:8443,,,True,Default,False,True,False,,,,");
        List<String> input = new ArrayList<>(good);
        input.add(2, "bad1,lab,G1,SN9,S1,Toaster,127.0.0.1,,,True,Default,False,False,False,,,,");
        Files.write(dir.resolve("in.csv"), input);

        ReportStore.init(true);
        new DeviceCsv().importFile(dir.resolve("in.csv").toString());
        ReportStore.close();
        ReportStore.init(false);
        Device sw = Device.firstDevice().next();
        assertTrue(sw instanceof SnmpDevice);
        assertEquals(0x20000000 | 0x80000 | 0x2010 | 3, sw.getFlags());
        assertEquals("127.0.0.1:1161", sw.getAttribute("ip1"));
        new DeviceCsv().export(dir.resolve("out.csv").toString());
        ReportStore.close();
        assertEquals(good, Files.readAllLines(dir.resolve("out.csv")));

        Log.flush();
        String log = Files.readString(Log.currentFile().toPath());
        assertTrue(log.contains("in.csv LINE 3 REJECTED - UNKNOWN TYPE 'Toaster'"), log);
        assertTrue(log.contains("Loaded 3 devices"), log);
    }

    @Test
    void logIsWrittenAndRotated() throws Exception {
        useConfig("KeepLogFiles = 2\n");
        for (String day : new String[] { "20200101", "20200102", "20200103" }) {
            Files.writeString(dir.resolve("HiTrack" + day + ".log"), "old\n");
        }
        Log.write(12000, "first line");
        Log.log(12001, new IllegalStateException("boom"), "with trace");
        Log.flush();
        String log = Files.readString(Log.currentFile().toPath());
        assertTrue(log.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[12000\\] first line\r\n.*\\[12001\\] with trace\r\njava.lang.IllegalStateException: boom.*"), log);

        Log.rotate();
        String[] left = dir.toFile().list((d, n) -> n.startsWith("HiTrack"));
        Arrays.sort(left);
        assertEquals(List.of("HiTrack20200103.log", Log.currentFile().getName()), Arrays.asList(left));
    }
}
