/*
 * Checks how Config2 reads and rereads a config file, and checks Log's line format and rotation;
 * each test writes its own t.config into a temp directory through useConfig.
 */
package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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

    /**
     * Order matters here: Config2.dir is set before the file name, then initialize reads the file.
     */
    private void useConfig(String text) throws Exception {
        Files.writeString(dir.resolve("t.config"), text);
        Config2.dir = dir.toFile();
        Config2.setConfigFile("t.config");
        Config2.initialize();
    }

    @Test
    void aChangedConfigIsRereadAndARequiredKeyIsMissed() throws Exception {
        useConfig("Version = 2.5\n");
        // getValue has no default, so a missing key throws and the message names the key.
        ConfigException missing = assertThrows(ConfigException.class, () -> Config2.getValue("ftpHost"));
        assertTrue(missing.getMessage().contains("ftpHost"));
        String start = Config2.getString("startTime", "unknown");

        // a changed file is reread; the start time set by the program stays
        Date checked = new Date();
        // Nothing has changed since the check time, so no reread is due.
        assertFalse(Config2.isDue(checked));
        Files.writeString(dir.resolve("t.config"), "version = 3.0\n");
        // The modification time is set two seconds after the check so it is later than the check
        // whenever the write happened.
        dir.resolve("t.config").toFile().setLastModified(checked.getTime() + 2000);
        assertTrue(Config2.isDue(checked));
        // Keys match regardless of case: the file says version and the lookup asks for Version.
        assertEquals("3.0", Config2.getString("Version", "?"));
        assertEquals(start, Config2.getString("StartTime", "unknown"));
    }

    @Test
    void logIsWrittenAndRotated() throws Exception {
        useConfig("KeepLogFiles = 2\n");
        for (String day : new String[] { "20200101", "20200102", "20200103" }) {
            // Three older dated logs sit beside the current one, so rotation has files to remove.
            Files.writeString(dir.resolve("HiTrack" + day + ".log"), "old\n");
        }
        Log.write(12000, "first line");
        Log.log(12001, new IllegalStateException("boom"), "with trace");
        Log.flush();
        String log = Files.readString(Log.currentFile().toPath());
        // Each line is a timestamp, the code in brackets and the text, ending in CRLF; an
        // exception's trace follows its line.
        assertTrue(log.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[12000\\] first line\r\n.*\\[12001\\] with trace\r\njava.lang.IllegalStateException: boom.*"), log);

        Log.rotate();
        String[] left = dir.toFile().list((d, n) -> n.startsWith("HiTrack"));
        Arrays.sort(left);
        // With KeepLogFiles 2, only the newest old log and the current file remain; after sorting,
        // the current file comes last.
        assertEquals(List.of("HiTrack20200103.log", Log.currentFile().getName()), Arrays.asList(left));
    }
}
