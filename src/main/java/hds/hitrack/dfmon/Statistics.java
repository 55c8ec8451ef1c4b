/*
 * Builds the Statistics element of the XML report: the start time taken when init made the
 * instance, loop passes, active threads, heap in use and heap maximum in bytes, and reports
 * waiting; init must run before instance is read.
 */
package hds.hitrack.dfmon;

import java.util.Date;

/**
 * Run figures of the monitor for the XML report.
 */
final class Statistics {
    static Statistics instance;
    private final Date started = new Date();

    static void init() {
        instance = new Statistics();
    }

    String toXml() {
        final Runtime rt = Runtime.getRuntime();
        return "<Statistics>\r\n" + Formatter.element("Started", Formatter.formatDate(this.started, Formatter.DATE_TIME)) + Formatter.element("LoopPasses", Ticker.ticks) + Formatter.element("Threads", Thread.activeCount()) + Formatter.element("MemoryUsed", rt.totalMemory() - rt.freeMemory()) + Formatter.element("MemoryMax", rt.maxMemory()) + Formatter.element("ReportsWaiting", FileReport.pendingCount()) + "</Statistics>\r\n";
    }
}
