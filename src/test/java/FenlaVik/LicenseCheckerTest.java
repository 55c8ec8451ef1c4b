package FenlaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checker of the SSH components refuses: without a license, and with a license file that
 * the test writes (its key, runtime key and node signature are all refused).
 */
class LicenseCheckerTest {

  @TempDir
  Path dir;

  private static void setLicensePath(String path) throws Exception {
    Field f = LicenseChecker.class.getDeclaredField("cachedLicensePath");
    f.setAccessible(true);
    f.set(null, path);
  }

  @AfterEach
  void clear() throws Exception {
    setLicensePath(null);
  }

  @Test
  void refusesWithoutLicense() {
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> LicenseChecker.checkRuntimeKey(92, Object.class, "ABCDEFGH12345678"));
    assertTrue(e.getMessage().contains("nodeid: " + LicenseBase.LIC_GETNODEID()), e.getMessage());
    assertThrows(RuntimeException.class, () -> LicenseChecker.checkRuntimeKey(19, null, (String) null));
  }

  @Test
  void refusesWithLicenseFile() throws Exception {
    Path lic = dir.resolve("melbevan.lic");
    String node = LicenseBase.LIC_GETNODEID().substring(0, 8);
    Files.writeString(lic, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\nsoftware\\RT\\IHJBV]\n"
        + "\"@\"=\"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\"\n"
        + "\"RTK\"=\"0123456789ABCDEF0123456789ABCDEF\"\n"
        + "\"" + node + "\"=\"00112233445566778899AABBCCDDEEFF\"\n"
        + "\"*\"=\"00112233445566778899AABBCCDDEEFF\"\n\n");
    setLicensePath(lic.toString());
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> LicenseChecker.checkRuntimeKey(73, Object.class, "ABCDEFGH12345678"));
    // The file is read (the status is not "no license", code G), and still refused.
    assertTrue(e.getMessage().contains("[code: "), e.getMessage());
    assertFalse(e.getMessage().contains("[code: G"), e.getMessage());
    assertThrows(RuntimeException.class,
        () -> LicenseChecker.checkMachineKey(74, Object.class, new int[1], new String[1], false));
  }
}
