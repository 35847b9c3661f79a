package androidx.work;

import android.content.Context;

/** Stand-in for the work manager's synchronous worker: the work manager runs doWork(). */
public abstract class Worker extends ListenableWorker {

    public Worker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Result doWork();
}
