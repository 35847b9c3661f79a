package androidx.work;

/**
 * Stand-in for the parameters the work manager hands a worker. The app's worker reads none of
 * them, so it carries nothing.
 */
public final class WorkerParameters {
}
