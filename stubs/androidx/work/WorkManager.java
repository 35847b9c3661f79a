/*
 * getInstance() builds a new manager on each call, unlike the library's single shared instance.
 * Also, enqueue() returns nothing.
 */
package androidx.work;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the work manager: beginWith(request).enqueue() enqueues the request, which here
 * creates the worker with the app's context and runs its doWork() at once.
 */
public final class WorkManager {
    private final Context appContext;

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static WorkManager getInstance(Context context) {
        return new WorkManager(context.getApplicationContext());
    }

    public WorkContinuation beginWith(OneTimeWorkRequest request) {
        return new WorkContinuation(request);
    }

    public final class WorkContinuation {
        private final OneTimeWorkRequest request;

        WorkContinuation(OneTimeWorkRequest request) {
            this.request = request;
        }

        public void enqueue() {
            Worker worker;
            try {
                worker = (Worker) request.workerClass
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(appContext, new WorkerParameters());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + request.workerClass, e);
            }
            ListenableWorker.Result result = worker.doWork();
            Log.d("WorkManager", request.workerClass.getSimpleName() + ": " + result);
        }
    }
}
