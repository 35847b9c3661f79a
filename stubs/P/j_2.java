package P;

import androidx.work.ListenableWorker;

/** Stand-in for the work manager's one-time work request: which worker class to run. */
public final class j_2 {
    final Class<? extends ListenableWorker> workerClass;

    private j_2(Class<? extends ListenableWorker> workerClass) {
        this.workerClass = workerClass;
    }

    public static final class a_2 {
        private final Class<? extends ListenableWorker> workerClass;

        public a_2(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public j_2 a() {
            return new j_2(workerClass);
        }
    }
}
