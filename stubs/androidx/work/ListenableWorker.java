/*
 * Result offers only success() here; the library's Result also has failure() and retry().
 */
package androidx.work;

import android.content.Context;

/** Stand-in for the work manager's worker base (its library is an AAR) and its result. */
public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public static final class Result {
        private static final Result SUCCESS = new Result("SUCCESS");
        private final String outcome;

        private Result(String outcome) {
            this.outcome = outcome;
        }

        public static Result success() {
            return SUCCESS;
        }

        @Override
        public String toString() {
            return outcome;
        }
    }
}
