package hds.hitrack.dfmon;

import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntFunction;

/**
 * The devices of one type family, polled by one thread through the group's poller: each device
 * that is monitored is polled once every QueryInterval seconds.
 */
final class PollGroup {
    static final PollGroup DF = new PollGroup("DF", DeviceTypes.DF, null);
    static final PollGroup SNMP = new PollGroup("SNMP", DeviceTypes.SNMP, SnmpPoll::new);
    static final PollGroup SOFTWARE = new PollGroup("Software", DeviceTypes.SOFTWARE, null);
    final String name;
    private final int family;
    // Makes the group's poller from its id; null while the group has no poller.
    volatile IntFunction<Poller> pollers;
    private final PollLoad load = new PollLoad();
    private final Map<Device, Long> lastPolled = new WeakHashMap<Device, Long>();

    private PollGroup(final String name, final int family, final IntFunction<Poller> pollers) {
        this.name = name;
        this.family = family;
        this.pollers = pollers;
    }

    static void startPolling() {
        DF.start(1);
        SNMP.start(2);
        SOFTWARE.start(3);
    }

    private void start(final int pollId) {
        final IntFunction<Poller> make = this.pollers;
        if (make == null) {
            Log.log(12143, "No poller for group " + this.name);
            return;
        }
        Log.log(12144, "Polling started for group " + this.name);
        // The poller thread registers with the monitor, whose main loop starts it again (with the
        // same poller) when it dies; it unregisters when polling ends normally.
        final Thread t = new Thread(new RestartableTask() {
            private Poller poller;

            @Override
            public void run() {
                HitDFmon.instance.registerThread(this);
                if (this.poller == null) {
                    this.poller = make.apply(pollId);
                }
                PollGroup.this.run(this.poller);
                HitDFmon.instance.unregisterThread();
            }
        }, "PG" + this.name);
        t.setDaemon(true);
        t.start();
    }

    private void run(final Poller poller) {
        while (!HitDFmon.shuttingDown && this.pollers != null) {
            final long interval = Config2.getInt("QueryInterval", 150) * 1000L;
            int polled = 0;
            for (Device d = Device.firstDevice(); d != null; d = d.next()) {
                final Long last = this.lastPolled.get(d);
                final long now = new Date().getTime();
                if ((d.getFlags() & 0xF000) != this.family || (d.getFlags() & 0xF) == 0 || (d.getFlags() & 0xF) == 3 || (d.getFlags() & 0xF) == 6 || (last != null && now - last < interval) || !d.tryLock('S')) {
                    continue;
                }
                try {
                    poller.pollDevice(d);
                }
                catch (RuntimeException x) {
                    new ErrorReporter(x);
                }
                finally {
                    d.unlock();
                    this.lastPolled.put(d, now);
                    ++polled;
                }
            }
            if (polled > 0) {
                this.load.record(polled);
            }
            Formatter.pause(1000);
        }
    }

    PollLoad getLoad() {
        return this.load;
    }
}
