/*
 * Pairs a RestartableTask with its thread; check starts a new daemon thread with the same task and
 * name once the old one has died, except during shutdown.
 */
package hds.hitrack.dfmon;

/**
 * A registered worker thread: restarted by check() when it has died.
 */
final class ThreadEntry {
    private final RestartableTask task;
    private Thread thread;

    ThreadEntry(final RestartableTask task) {
        this.task = task;
        // The entry watches the thread that builds it, so it must be built on the task's own
        // thread.
        this.thread = Thread.currentThread();
    }

    synchronized void check() {
        if (!this.thread.isAlive() && !HitDFmon.shuttingDown) {
            Log.log(12629, "RESTARTING THREAD " + this.thread.getName());
            this.thread = new Thread(this.task, this.thread.getName());
            this.thread.setDaemon(true);
            this.thread.start();
        }
    }

    synchronized void stop() {
        this.thread.interrupt();
    }
}
