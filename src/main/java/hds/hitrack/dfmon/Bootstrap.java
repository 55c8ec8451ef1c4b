package hds.hitrack.dfmon;

import java.io.File;

/**
 * Logs the environment that the monitor runs in.
 */
final class Bootstrap {
    private Bootstrap() {
    }

    static void configure() {
        Log.log(12107, "Java " + System.getProperty("java.version") + " on " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " in " + new File("").getAbsolutePath());
    }
}
