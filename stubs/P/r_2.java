package P;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Stand-in for the work manager: a(request).a() enqueues the request, which here creates the
 * worker with the app's context and runs its doWork() at once.
 */
public final class r_2 {
    private final Context appContext;

    private r_2(Context appContext) {
        this.appContext = appContext;
    }

    public static r_2 e(Context context) {
        return new r_2(context.getApplicationContext());
    }

    public Continuation a(j_2 request) {
        return new Continuation(request);
    }

    public final class Continuation {
        private final j_2 request;

        Continuation(j_2 request) {
            this.request = request;
        }

        public void a() {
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
