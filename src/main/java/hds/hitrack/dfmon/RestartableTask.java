package hds.hitrack.dfmon;

/**
 * A worker that registers its thread with HitDFmon and is started again when it dies.
 */
interface RestartableTask extends Runnable {
}
