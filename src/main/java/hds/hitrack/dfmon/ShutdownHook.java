package hds.hitrack.dfmon;

/**
 * Runs at JVM exit: shuts the monitor down and closes the store.
 */
final class ShutdownHook extends Thread {
    ShutdownHook() {
        super("HTshutdown");
    }

    @Override
    public void run() {
        // Created while HitDFmon.instance is still being built, so the instance is read here.
        HitDFmon.instance.shutdown();
        ReportStore.close();
        Log.flush();
    }
}
