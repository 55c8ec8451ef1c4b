package hds.hitrack.dfmon;

/**
 * Logs the store and report queue sizes after the startup tasks.
 */
final class Housekeeper {
    void run() {
        int devices = 0;
        for (Device d = Device.firstDevice(); d != null; d = d.next()) {
            ++devices;
        }
        Log.log(12128, "Housekeeping: " + devices + " devices, " + FileReport.pendingCount() + " reports waiting");
    }
}
