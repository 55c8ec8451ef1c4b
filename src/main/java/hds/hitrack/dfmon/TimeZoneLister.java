/*
 * Sorts the JVM's time-zone IDs and writes them to standard output, one per line.
 */
package hds.hitrack.dfmon;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Prints the names that TimeZoneName accepts.
 */
final class TimeZoneLister {
    private TimeZoneLister() {
    }

    static void list() {
        final String[] ids = TimeZone.getAvailableIDs();
        // Sorts the returned array in place, so the listing comes out in alphabetical order.
        Arrays.sort(ids);
        for (final String id : ids) {
            System.out.println(id);
        }
    }
}
