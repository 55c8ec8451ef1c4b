package SyveLin;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checker of the SNMP components refuses: without a license, and with a license file that
 * the test writes (its key, runtime key and node signature are all refused).
 */
class LicenseCheckerTest {

	@TempDir
	Path dir;

	private static void setLicensePath(String path) throws Exception {
		Field f = LicenseChecker.class.getDeclaredField("licensePath");
		f.setAccessible(true);
		f.set(null, path);
	}

	@AfterEach
	void clear() throws Exception {
		setLicensePath(null);
	}

	@Test
	void refusesWithoutLicense() {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", dir.toString());
		try {
			int[] code = new int[1];
			RuntimeException e = assertThrows(RuntimeException.class, () -> LicenseChecker.checkMachineKey(64, Object.class, code));
			assertEquals(6, code[0], e.getMessage());
			assertTrue(e.getMessage().contains("nodeid: " + LicenseBase.LIC_GETNODEID()), e.getMessage());
			assertThrows(RuntimeException.class, () -> LicenseChecker.checkRuntimeKey(64, Object.class, "ABCDEFGH12345678"));
			assertThrows(RuntimeException.class, () -> LicenseChecker.checkRuntimeKey(64, Object.class, (String)null));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void refusesWithLicenseFile() throws Exception {
		Path lic = dir.resolve("telbeno.lic");
		String node = LicenseBase.LIC_GETNODEID().substring(0, 8);
		Files.writeString(lic, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\nsoftware\\RT\\INJBV]\n"
				+ "\"@\"=\"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\"\n"
				+ "\"RTK\"=\"0123456789ABCDEF0123456789ABCDEF\"\n"
				+ "\"" + node + "\"=\"00112233445566778899AABBCCDDEEFF\"\n"
				+ "\"*\"=\"00112233445566778899AABBCCDDEEFF\"\n\n");
		setLicensePath(lic.toString());
		int[] code = new int[1];
		RuntimeException e = assertThrows(RuntimeException.class, () -> LicenseChecker.checkMachineKey(64, Object.class, code));
		// The file is read (the status is not "no license", code 6), and still refused.
		assertNotEquals(0, code[0]);
		assertNotEquals(6, code[0], e.getMessage());
		assertThrows(RuntimeException.class, () -> LicenseChecker.checkRuntimeKey(75, Object.class, "ABCDEFGH12345678"));
	}
}
